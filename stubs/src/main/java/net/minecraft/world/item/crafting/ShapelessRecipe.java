// Stand-in for Minecraft's ShapelessRecipe: a set of ingredients in any grid position, making one result.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final List<Ingredient> ingredients;
    private final ItemStack result;

    public ShapelessRecipe(List<Ingredient> ingredients, ItemStack result) {
        this.ingredients = ingredients;
        this.result = result;
    }

    public PlacementInfo placementInfo() {
        return new PlacementInfo(ingredients);
    }

    /** Whether each non-empty stack is taken by a different ingredient, and none is left over. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<Ingredient> open = new ArrayList<>(ingredients);
        for (ItemStack stack : input.items()) {
            if (stack.isEmpty()) continue;
            int found = -1;
            for (int i = 0; i < open.size() && found < 0; i++) {
                if (open.get(i).test(stack)) found = i;
            }
            if (found < 0) return false;
            open.remove(found);
        }
        return open.isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.copy();
    }
}
