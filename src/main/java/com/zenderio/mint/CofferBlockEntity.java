/*
 * The coffer's contents: one row of 9 slots, saved with the block. Going to and from the coffer
 * item is BaseContainerBlockEntity's own work: it reads DataComponents.CONTAINER into the slots
 * when the block is placed from an item, and writes the slots into that component when the block
 * is collected as an item. What is the coffer's own is that breaking it does not spill the
 * contents, because the dropped coffer carries them; every other container spills them then.
 */
package com.zenderio.mint;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Nine slots that travel inside the coffer item. */
public class CofferBlockEntity extends BaseContainerBlockEntity {
    /** One row, as CofferMenu and CofferScreen show it. */
    public static final int SIZE = 9;

    private static final Component DEFAULT_NAME = Component.translatable("container.zenderio.coffer");

    private NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

    public CofferBlockEntity(BlockPos pos, BlockState state) {
        super(ModMint.COFFER_ENTITY, pos, state);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Rebuilt first, so a slot missing from the saved data comes out empty.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Left out on purpose: the contents leave inside the dropped coffer, so spilling them too
        // would double them.
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected Component getDefaultName() {
        return DEFAULT_NAME;
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new CofferMenu(containerId, inventory, this);
    }
}
