// Stand-in for Minecraft's Recipe: matches an input and makes a result.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    /** The stack this recipe makes from the input. */
    ItemStack assemble(T input);

    RecipeType<? extends Recipe<T>> getType();
}
