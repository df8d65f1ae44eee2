// Stand-in for Minecraft's Consumables: the usual ways of eating and drinking.
package net.minecraft.world.item.component;

import net.minecraft.world.item.ItemUseAnimation;

public final class Consumables {
    public static final Consumable DEFAULT_FOOD = Consumable.DEFAULT_FOOD;
    public static final Consumable DEFAULT_DRINK = new Consumable(1.6F, ItemUseAnimation.DRINK);

    private Consumables() {
    }
}
