// Stand-in for Minecraft's ItemContainerContents: the stacks a container item carries inside it.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;

import net.minecraft.core.NonNullList;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    /** Saved as the non-empty stacks with their slots. */
    public static final Codec<ItemContainerContents> CODEC = ItemStackWithSlot.CODEC.listOf().xmap(
            ItemContainerContents::fromSlots, ItemContainerContents::asSlots);

    /** The slots in order, trailing empty ones left off. */
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        int last = stacks.size();
        while (last > 0 && stacks.get(last - 1).isEmpty()) last--;
        if (last == 0) return EMPTY;
        List<ItemStack> copies = new ArrayList<>(last);
        for (int i = 0; i < last; i++) copies.add(stacks.get(i).copy());
        return new ItemContainerContents(List.copyOf(copies));
    }

    /**
     * Neither the number of entries nor a slot's number is bounded here, unlike Minecraft, whose
     * codec caps contents at 256 slots; a single stack at slot n yields a list of n + 1 before
     * trailing empties are trimmed.
     */
    private static ItemContainerContents fromSlots(List<ItemStackWithSlot> slots) {
        int size = slots.stream().mapToInt(slot -> slot.slot() + 1).max().orElse(0);
        List<ItemStack> stacks = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
        slots.forEach(slot -> stacks.set(slot.slot(), slot.stack()));
        return fromItems(stacks);
    }

    private List<ItemStackWithSlot> asSlots() {
        List<ItemStackWithSlot> slots = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) slots.add(new ItemStackWithSlot(i, items.get(i)));
        }
        return slots;
    }

    /** Copies the contents into a container's slot list, emptying the rest. */
    public void copyInto(NonNullList<ItemStack> slots) {
        for (int i = 0; i < slots.size(); i++) {
            slots.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
        }
    }

    /** Copies of every stack, empty slots included. */
    public Stream<ItemStack> itemCopies() {
        return items.stream().map(ItemStack::copy);
    }

    public Stream<ItemStack> nonEmptyItemCopyStream() {
        return itemCopies().filter(stack -> !stack.isEmpty());
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ItemContainerContents contents) || contents.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) {
            ItemStack mine = items.get(i);
            ItemStack theirs = contents.items.get(i);
            if (mine.getCount() != theirs.getCount() || !ItemStack.isSameItemSameComponents(mine, theirs)) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        // Only item and count go into the hash, leaving components out, unlike Minecraft, which
        // hashes each stack's item and components.
        for (ItemStack stack : items) hash = hash * 31 + stack.getItem().hashCode() * 7 + stack.getCount();
        return hash;
    }
}
