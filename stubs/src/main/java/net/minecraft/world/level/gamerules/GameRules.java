// Stand-in for Minecraft's GameRules: a world's values of the game rules, the defaults until set.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class GameRules {
    /**
     * Only two rules exist here; the game registers many more.
     */
    public static final GameRule<Boolean> PROJECTILES_CAN_BREAK_BLOCKS = vanilla("projectiles_can_break_blocks", true);
    public static final GameRule<Boolean> ADVANCE_TIME = vanilla("advance_time", true);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    private static <T> GameRule<T> vanilla(String name, T defaultValue) {
        return GameRule.register(Identifier.withDefaultNamespace(name), defaultValue);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        Object value = values.get(rule);
        return value != null ? (T) value : rule.defaultValue();
    }

    public <T> void set(GameRule<T> rule, T value) {
        values.put(rule, value);
    }
}
