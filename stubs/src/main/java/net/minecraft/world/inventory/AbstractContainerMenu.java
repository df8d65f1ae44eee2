// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots, the stack on the cursor, and clicks on them.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final @Nullable MenuType<?> menuType;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    /** Shift-click: moves the slot's stack elsewhere in the menu, returning what was there or EMPTY. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected static void checkContainerSize(Container container, int size) {
        if (container.getContainerSize() < size) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + size);
        }
    }

    protected static void checkContainerDataCount(ContainerData data, int count) {
        if (data.getCount() < count) {
            throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + count);
        }
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** The player's 27 inventory slots and 9 hotbar slots, laid out from left, top. */
    protected void addStandardInventorySlots(Inventory inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, left + column * 18, top + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, left + column * 18, top + 58));
        }
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    /** What the game's container-data packets do each tick: this menu's data values set in the client's copy. */
    public void copyDataTo(AbstractContainerMenu client) {
        for (int i = 0; i < dataSlots.size(); i++) {
            for (int j = 0; j < dataSlots.get(i).getCount(); j++) client.dataSlots.get(i).set(j, dataSlots.get(i).get(j));
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    /** The menu was closed: whatever is on the cursor goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    /** A click on a slot (or outside, slot -999) as a player makes it. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // SWAP, CLONE, QUICK_CRAFT and PICKUP_ALL clicks do nothing in this stub, while the game
        // swaps with a hotbar slot, copies a stack in creative, spreads a dragged stack and
        // gathers matching stacks.
        if (clickType == ClickType.QUICK_MOVE) {
            if (slotId >= 0 && slotId < slots.size() && slots.get(slotId).mayPickup(player)) {
                // This stub runs quickMoveStack once; the game keeps calling it while it returns a
                // stack of the item still left in the slot.
                quickMoveStack(player, slotId);
            }
        } else if (clickType == ClickType.PICKUP) {
            if (slotId == -999) {
                if (!carried.isEmpty()) player.drop(button == 0 ? carried.copyAndClear() : carried.split(1), true);
                return;
            }
            Slot slot = slots.get(slotId);
            ItemStack here = slot.getItem();
            if (carried.isEmpty()) {
                if (!here.isEmpty() && slot.mayPickup(player)) {
                    ItemStack taken = slot.remove(button == 0 ? here.getCount() : (here.getCount() + 1) / 2);
                    setCarried(taken);
                    slot.onTake(player, taken);
                }
            } else if (here.isEmpty() || ItemStack.isSameItemSameComponents(here, carried)) {
                ItemStack placing = button == 0 ? carried : carried.split(1);
                ItemStack left = slot.safeInsert(placing);
                if (button != 0) carried.grow(left.getCount());
            } else if (slot.mayPlace(carried) && slot.mayPickup(player)) {
                ItemStack taken = here.copy();
                slot.set(carried);
                setCarried(taken);
                slot.onTake(player, taken);
            }
        } else if (clickType == ClickType.THROW && slotId >= 0) {
            Slot slot = slots.get(slotId);
            if (slot.hasItem() && slot.mayPickup(player)) {
                ItemStack thrown = slot.remove(button == 0 ? 1 : slot.getItem().getCount());
                slot.onTake(player, thrown);
                player.drop(thrown, true);
            }
        }
    }

    /**
     * Moves stack into slots start (inclusive) to end (exclusive), first topping up matching stacks,
     * then into empty slots; backwards if reverse. True if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < end - start && !stack.isEmpty(); i++) {
                Slot slot = slots.get(reverse ? end - 1 - i : start + i);
                ItemStack here = slot.getItem();
                boolean merging = pass == 0;
                if (merging ? here.isEmpty() || !ItemStack.isSameItemSameComponents(here, stack) : !here.isEmpty()) continue;
                if (!slot.mayPlace(stack)) continue;
                int before = stack.getCount();
                slot.safeInsert(stack);
                moved |= stack.getCount() != before;
            }
        }
        return moved;
    }

    /** The usual shift-click for a menu whose first containerSlots slots are the container's. */
    protected ItemStack quickMoveBetween(int index, int containerSlots) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        boolean moved = index < containerSlots
                ? moveItemStackTo(stack, containerSlots, slots.size(), true)
                : moveItemStackTo(stack, 0, containerSlots, false);
        if (!moved) return ItemStack.EMPTY;
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return before;
    }
}
