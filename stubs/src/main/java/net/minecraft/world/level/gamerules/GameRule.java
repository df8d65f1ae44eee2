// Stand-in for Minecraft's GameRule: a named, registered rule with a default value.
package net.minecraft.world.level.gamerules;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class GameRule<T> {
    private final Identifier id;
    private final T defaultValue;

    private GameRule(Identifier id, T defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    /** Makes the rule and registers it in the game rule registry. */
    public static <T> GameRule<T> register(Identifier id, T defaultValue) {
        return Registry.register(BuiltInRegistries.GAME_RULE, id, new GameRule<>(id, defaultValue));
    }

    public T defaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
