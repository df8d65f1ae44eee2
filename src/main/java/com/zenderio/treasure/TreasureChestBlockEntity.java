/*
 * The treasure chest's contents: 27 slots and whether the chest has already paid out its map.
 * The flag is saved with the items, so a chest dug up, refilled and buried again, or one whose
 * world was reloaded in between, still yields one map in all. The menu is a plain three-row chest.
 */
package com.zenderio.treasure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A chest of 27 slots that gives one treasure map. */
public class TreasureChestBlockEntity extends BaseContainerBlockEntity {
	/** Three rows of nine, as a chest. */
	private static final int SIZE = 27;

	private static final Component DEFAULT_NAME = Component.translatable("container.zenderio.treasure_chest");

	private NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

	/** Set once TreasureMaps has handed out this chest's map. */
	private boolean mapIssued;

	public TreasureChestBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlocks.TREASURE_CHEST_ENTITY, pos, state);
	}

	/** Whether this chest's map has been handed out. */
	public boolean isMapIssued() {
		return mapIssued;
	}

	/** Records that the map has been handed out, so no second one follows. */
	public void setMapIssued(boolean mapIssued) {
		this.mapIssued = mapIssued;
		setChanged();
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		ContainerHelper.saveAllItems(output, items);
		output.putBoolean("map_issued", mapIssued);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// Rebuilt first, so a slot missing from the saved data comes out empty.
		items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
		ContainerHelper.loadAllItems(input, items);
		// A chest saved without the flag has not issued its map yet.
		mapIssued = input.getBooleanOr("map_issued", false);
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
		return ChestMenu.threeRows(containerId, inventory, this);
	}
}
