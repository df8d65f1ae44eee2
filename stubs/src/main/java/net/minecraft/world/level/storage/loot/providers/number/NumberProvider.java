// Stand-in for Minecraft's NumberProvider: a number rolled during a loot roll, such as a count.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

@FunctionalInterface
public interface NumberProvider {
    float getFloat(LootContext context);

    default int getInt(LootContext context) {
        return Math.round(getFloat(context));
    }

    static NumberProvider exactly(float value) {
        return context -> value;
    }

    /** A whole number from min to max, both included. */
    static NumberProvider between(int min, int max) {
        return new NumberProvider() {
            @Override
            public float getFloat(LootContext context) {
                return getInt(context);
            }

            @Override
            public int getInt(LootContext context) {
                return max <= min ? min : min + context.getRandom().nextInt(max - min + 1);
            }
        };
    }
}
