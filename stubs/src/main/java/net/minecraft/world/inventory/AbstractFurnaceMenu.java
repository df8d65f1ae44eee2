// Stand-in for Minecraft's AbstractFurnaceMenu: ingredient, fuel and result slots with the furnace's progress data.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
    public static final int INGREDIENT_SLOT = 0;
    public static final int FUEL_SLOT = 1;
    public static final int RESULT_SLOT = 2;

    private final Container container;

    protected AbstractFurnaceMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, ContainerData data) {
        super(type, containerId);
        checkContainerSize(container, 3);
        checkContainerDataCount(data, 4);
        this.container = container;
        addSlot(new Slot(container, INGREDIENT_SLOT, 56, 17));
        // The fuel slot is a plain Slot here, so it takes any item, unlike Minecraft, whose fuel
        // slot takes only fuel.
        addSlot(new Slot(container, FUEL_SLOT, 56, 53));
        addSlot(new FurnaceResultSlot(inventory.player, container, RESULT_SLOT, 116, 35));
        addStandardInventorySlots(inventory, 8, 84);
        addDataSlots(data);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        // Items from the player's inventory go to the ingredient or fuel slot, whichever takes
        // them, without Minecraft's check for smeltable or fuel items.
        boolean moved = index <= RESULT_SLOT
                ? moveItemStackTo(stack, RESULT_SLOT + 1, slots.size(), true)
                : moveItemStackTo(stack, INGREDIENT_SLOT, FUEL_SLOT + 1, false);
        if (!moved) return ItemStack.EMPTY;
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        slot.onTake(player, before);
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }
}
