// Stand-in for Minecraft's ContextIntProviders: whole numbers rolled in a loot context.
package net.minecraft.world.level.storage.loot.providers.number.ints;

import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public final class ContextIntProviders {
    private ContextIntProviders() {
    }

    /** A uniform whole number from min to max, both included. */
    public static NumberProvider between(int min, int max) {
        return NumberProvider.between(min, max);
    }
}
