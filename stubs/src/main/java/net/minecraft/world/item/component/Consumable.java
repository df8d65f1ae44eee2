// Stand-in for Minecraft's Consumable component: how long an item takes to eat or drink, and how it looks.
package net.minecraft.world.item.component;

import net.minecraft.world.item.ItemUseAnimation;

public record Consumable(float consumeSeconds, ItemUseAnimation animation) {
    public static final Consumable DEFAULT_FOOD = new Consumable(1.6F, ItemUseAnimation.EAT);

    public int consumeTicks() {
        return (int) (consumeSeconds * 20.0F);
    }
}
