// Stand-in for Fabric's GameRuleBuilder: makes a mod's game rule with its default and bounds.
package net.fabricmc.fabric.api.gamerule.v1;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRuleCategory;

public final class GameRuleBuilder<T> {
    private final T defaultValue;
    private int minValue = Integer.MIN_VALUE;

    private GameRuleBuilder(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public static GameRuleBuilder<Boolean> forBoolean(boolean defaultValue) {
        return new GameRuleBuilder<>(defaultValue);
    }

    public static GameRuleBuilder<Integer> forInteger(int defaultValue) {
        return new GameRuleBuilder<>(defaultValue);
    }

    /**
     * The category is ignored in this stub, whereas Fabric's builder files the rule under that
     * category.
     */
    public GameRuleBuilder<T> category(GameRuleCategory category) {
        return this;
    }

    /** The lowest value an integer rule accepts. */
    public GameRuleBuilder<T> minValue(int minValue) {
        this.minValue = minValue;
        return this;
    }

    public GameRule<T> buildAndRegister(Identifier id) {
        if (defaultValue instanceof Integer value && value < minValue) {
            throw new IllegalArgumentException("Default " + value + " of " + id + " is below its minimum " + minValue);
        }
        return GameRule.register(id, defaultValue);
    }
}
