// Stand-in for Minecraft's ItemCost: what a trade asks for, an item and how many.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemCost(Item item, int count) {

    /** Whether the stack is this item, in any number. */
    public boolean test(ItemStack stack) {
        return stack.is(item);
    }
}
