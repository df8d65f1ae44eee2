// Stand-in for Minecraft's ShapedRecipe: a pattern of ingredients, with gaps, making one result.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> ingredients;
    private final ItemStack result;

    public ShapedRecipe(int width, int height, List<Optional<Ingredient>> ingredients, ItemStack result) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    /** The pattern row by row; empty where the grid must be empty. */
    public List<Optional<Ingredient>> getIngredients() {
        return ingredients;
    }

    public int getHeight() {
        return height;
    }

    /** Whether the input is exactly the pattern (same size, no mirroring). */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.width() != width || input.height() != height) return false;
        for (int i = 0; i < ingredients.size(); i++) {
            ItemStack stack = input.getItem(i);
            Optional<Ingredient> wanted = ingredients.get(i);
            if (wanted.isEmpty() ? !stack.isEmpty() : !wanted.get().test(stack)) return false;
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.copy();
    }
}
