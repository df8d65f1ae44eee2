// Stand-in for Minecraft's ContainerHelper: saves and loads a slot list, and takes items out of it.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    /** Stores the non-empty stacks under "Items", each with its slot. */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        List<ItemStackWithSlot> slots = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) slots.add(new ItemStackWithSlot(i, items.get(i)));
        }
        output.store("Items", ItemStackWithSlot.CODEC.listOf(), slots);
    }

    /** Puts the stacks saved under "Items" back in their slots; other slots are left alone. */
    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        for (ItemStackWithSlot saved : input.read("Items", ItemStackWithSlot.CODEC.listOf()).orElse(List.of())) {
            if (saved.isValidInContainer(items.size())) items.set(saved.slot(), saved.stack());
        }
    }

    /** Splits up to amount items off a slot. */
    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        return slot >= 0 && slot < items.size() && !items.get(slot).isEmpty() && amount > 0
                ? items.get(slot).split(amount)
                : ItemStack.EMPTY;
    }

    /** Takes the whole stack out of a slot. */
    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        return slot >= 0 && slot < items.size() ? items.set(slot, ItemStack.EMPTY) : ItemStack.EMPTY;
    }
}
