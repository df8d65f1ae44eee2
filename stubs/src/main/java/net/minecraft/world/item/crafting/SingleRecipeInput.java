// Stand-in for Minecraft's SingleRecipeInput: one stack, as a furnace or stonecutter gives it.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public record SingleRecipeInput(ItemStack item) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        return item;
    }
}
