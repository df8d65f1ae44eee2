// Stand-in for Minecraft's CraftingMenu: a 3x3 grid whose result comes from the server's crafting recipes.
package net.minecraft.world.inventory;

import net.minecraft.world.level.block.Blocks;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

public class CraftingMenu extends ItemCombinerMenu {
    public CraftingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public CraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        // The grid is slots 0 to 8 and the result is 9; the game's crafting menu puts its result
        // at 0 and the grid at 1 to 9.
        super(MenuType.CRAFTING, containerId, inventory, access, 9, state -> state.is(Blocks.CRAFTING_TABLE));
    }

    /** The first crafting recipe on the server that the grid matches gives the result. */
    @Override
    protected void createResult() {
        List<ItemStack> grid = new ArrayList<>();
        for (int i = 0; i < inputSlots.getContainerSize(); i++) grid.add(inputSlots.getItem(i));
        CraftingInput input = CraftingInput.of(3, 3, grid);
        ItemStack result = access.evaluate((level, pos) -> level instanceof ServerLevel server
                ? server.getServer().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                        .map(recipe -> recipe.value().assemble(input)).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY, ItemStack.EMPTY);
        resultSlots.setItem(0, result);
    }
}
