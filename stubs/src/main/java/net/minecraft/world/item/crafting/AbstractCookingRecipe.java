// Stand-in for Minecraft's AbstractCookingRecipe: one ingredient cooked into a result over a set time.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * One record serves every cooking type; the game uses a subclass per type.
 */
public record AbstractCookingRecipe(RecipeType<AbstractCookingRecipe> type, Ingredient input, ItemStack result,
                                    float experience, int cookingTime) implements Recipe<SingleRecipeInput> {
    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return this.input.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        return result.copy();
    }

    @Override
    public RecipeType<AbstractCookingRecipe> getType() {
        return type;
    }
}
