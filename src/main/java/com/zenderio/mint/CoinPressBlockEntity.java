/*
 * Holds an ingot slot and a doubloon slot and turns gold ingots into gold doubloons as the block
 * ticks on the server. tick counts progress up while an ingot is present and the output has room,
 * then uses one ingot and adds PER_INGOT doubloons. Any tick without both conditions resets the
 * count. progress is saved along with the items and shared with CoinPressMenu through data. The
 * WorldlyContainer methods let automation insert ingots from above or the sides, and take out only
 * doubloons, only from below.
 */
package com.zenderio.mint;

import com.zenderio.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** The press's contents and strike progress: each gold ingot becomes
 *  {@link #PER_INGOT} gold doubloons after {@link #STRIKE_TICKS} ticks. */
public class CoinPressBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {

    /**
     * Slot indices, also used as the contents of the per-face slot arrays.
     */
    public static final int INGOTS = 0;
    public static final int DOUBLOONS = 1;

    /** Ticks per strike, one ingot each. */
    public static final int STRIKE_TICKS = 20;

    /** Doubloons struck from one ingot. */
    public static final int PER_INGOT = 4;

    private static final Component DEFAULT_NAME = Component.translatable("container.zenderio.coin_press");
    private static final int[] FROM_ABOVE = {INGOTS};
    private static final int[] FROM_BELOW = {DOUBLOONS};

    private NonNullList<ItemStack> items = NonNullList.withSize(2, ItemStack.EMPTY);

    /**
     * Ticks counted toward the current strike; between ticks it stays below STRIKE_TICKS.
     */
    private int progress;

    /** Exposes the strike progress to the menu. */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            // The index is ignored because there is only one value.
            return progress;
        }

        @Override
        public void set(int index, int value) {
            progress = value;
        }

        @Override
        public int getCount() {
            return 1;
        }
    };

    public CoinPressBlockEntity(BlockPos pos, BlockState state) {
        super(ModMint.COIN_PRESS_ENTITY, pos, state);
    }

    /** One tick of the press. Striking needs a gold ingot in the ingot slot and
     *  room for {@link #PER_INGOT} more in the doubloon slot; otherwise the
     *  progress resets. */
    void tick(ServerLevel level) {
        ItemStack ingots = items.get(INGOTS);
        ItemStack doubloons = items.get(DOUBLOONS);
        // A doubloon slot holding any other item never has room. Example with a stack limit of 64:
        // 60 doubloons plus 4 makes 64, which fits; 61 plus 4 makes 65, which does not.
        boolean room = doubloons.isEmpty()
                || (doubloons.is(ModItems.GOLD_DOUBLOON)
                    && doubloons.getCount() + PER_INGOT <= doubloons.getMaxStackSize());

        if (!ingots.is(Items.GOLD_INGOT) || !room) {
            // The entity is marked changed only when progress actually drops, so an idle press
            // does not mark itself changed on every tick.
            if (progress != 0) {
                progress = 0;
                setChanged();
            }
            return;
        }

        // Because of the pre-increment, the strike happens on the 20th qualifying tick in a row,
        // when progress reaches STRIKE_TICKS.
        if (++progress < STRIKE_TICKS) return;
        progress = 0;

        ingots.shrink(1);
        if (doubloons.isEmpty()) {
            // An empty slot is replaced with a new stack rather than grown.
            items.set(DOUBLOONS, new ItemStack(ModItems.GOLD_DOUBLOON, PER_INGOT));
        } else {
            doubloons.grow(PER_INGOT);
        }
        // Pitch is randomised between 1.8 and 2.0.
        level.playSound(null, worldPosition, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS,
                0.25F, 1.8F + level.getRandom().nextFloat() * 0.2F);
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putInt("progress", progress);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The list is rebuilt before loading, so any slot absent from the saved data comes out
        // empty rather than keeping its old contents.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        // Data saved without a progress value starts from 0.
        progress = input.getIntOr("progress", 0);
    }

    @Override
    public int getContainerSize() {
        return 2;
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
        // Passing data is what lets the menu follow the strike progress.
        return new CoinPressMenu(containerId, inventory, this, data);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Accepts only gold ingots, only into the ingot slot; this check never lets anything into
        // the doubloon slot.
        return slot == INGOTS && stack.is(Items.GOLD_INGOT);
    }

    @Override
    public int[] getSlotsForFace(Direction direction) {
        // Ingots go in from above and the sides, doubloons come out below
        return direction == Direction.DOWN ? FROM_BELOW : FROM_ABOVE;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        // The face plays no further part: getSlotsForFace picks the slot, and canPlaceItem's slot
        // and item rules apply.
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // Ingots are never taken out through a face, and doubloons only from below.
        return slot == DOUBLOONS && direction == Direction.DOWN;
    }
}
