// Stand-in for Minecraft's HopperBlockEntity: five slots; every 8 ticks it pushes one item onward and pulls one in from above.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import org.jspecify.annotations.Nullable;

public class HopperBlockEntity extends BaseContainerBlockEntity {
    public static final int MOVE_ITEM_SPEED = 8;
    private NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);
    private int cooldownTime = -1;

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state);
    }

    @Override
    public int getContainerSize() {
        return items.size();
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
        return Component.translatable("container.hopper");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new HopperMenu(containerId, inventory, this);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        cooldownTime = input.getIntOr("TransferCooldown", -1);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putInt("TransferCooldown", cooldownTime);
    }

    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        hopper.cooldownTime--;
        if (hopper.cooldownTime > 0) return;
        hopper.cooldownTime = 0;
        if (!state.getValue(HopperBlock.ENABLED)) return;
        boolean moved = false;
        if (!hopper.isEmpty()) moved = ejectItems(level, pos, state, hopper);
        if (!hopper.isFull()) moved |= suckInItems(level, hopper);
        if (moved) {
            hopper.cooldownTime = MOVE_ITEM_SPEED;
            hopper.setChanged();
        }
    }

    private boolean isFull() {
        for (ItemStack stack : items) if (stack.isEmpty() || stack.getCount() < stack.getMaxStackSize()) return false;
        return true;
    }

    /** One item of the first stack that fits goes into the container the hopper points at. */
    private static boolean ejectItems(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        Direction facing = state.getValue(HopperBlock.FACING);
        // Only block entities count as targets. Minecraft also finds containers in storage
        // minecarts, joins double chests, and asks blocks such as the composter for a container.
        Container target = getContainerAt(level, pos.relative(facing));
        if (target == null) return false;
        for (int slot = 0; slot < hopper.getContainerSize(); slot++) {
            ItemStack stack = hopper.getItem(slot);
            if (stack.isEmpty()) continue;
            ItemStack left = addItem(target, stack.copyWithCount(1), facing.getOpposite());
            if (left.isEmpty()) {
                stack.shrink(1);
                target.setChanged();
                return true;
            }
        }
        return false;
    }

    /** One item from the container above (through its bottom face), or item entities lying on top. */
    private static boolean suckInItems(Level level, HopperBlockEntity hopper) {
        BlockPos above = hopper.getBlockPos().above();
        Container source = getContainerAt(level, above);
        if (source != null) {
            for (int slot : slotsFor(source, Direction.DOWN)) {
                ItemStack stack = source.getItem(slot);
                if (stack.isEmpty()) continue;
                if (source instanceof WorldlyContainer worldly && !worldly.canTakeItemThroughFace(slot, stack, Direction.DOWN)) continue;
                ItemStack left = addItem(hopper, stack.copyWithCount(1), null);
                if (left.isEmpty()) {
                    stack.shrink(1);
                    source.setChanged();
                    return true;
                }
            }
            return false;
        }
        // Items are picked up only from a half-block slab above the hopper. Minecraft's hopper
        // collects from its bowl up to the top of the block above, and it skips this when a full
        // solid block sits on top.
        AABB box = new AABB(above.getX(), above.getY(), above.getZ(), above.getX() + 1, above.getY() + 0.5, above.getZ() + 1);
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, box, ItemEntity::isAlive)) {
            ItemStack left = addItem(hopper, item.getItem().copy(), null);
            if (left.getCount() < item.getItem().getCount()) {
                if (left.isEmpty()) item.discard();
                else item.setItem(left);
                return true;
            }
        }
        return false;
    }

    private static int[] slotsFor(Container container, @Nullable Direction face) {
        if (container instanceof WorldlyContainer worldly && face != null) return worldly.getSlotsForFace(face);
        int[] all = new int[container.getContainerSize()];
        for (int i = 0; i < all.length; i++) all[i] = i;
        return all;
    }

    /** Puts as much of the stack as fits into the container through the face; returns what is left. */
    public static ItemStack addItem(Container container, ItemStack stack, @Nullable Direction face) {
        for (int slot : slotsFor(container, face)) {
            if (stack.isEmpty()) break;
            if (!container.canPlaceItem(slot, stack)) continue;
            if (container instanceof WorldlyContainer worldly && !worldly.canPlaceItemThroughFace(slot, stack, face)) continue;
            ItemStack there = container.getItem(slot);
            // A hopper that receives an item here gets no cooldown. In Minecraft, a hopper filled
            // while empty waits before it passes the item on.
            if (there.isEmpty()) {
                int moved = Math.min(stack.getCount(), container.getMaxStackSize(stack));
                container.setItem(slot, stack.split(moved));
            } else if (ItemStack.isSameItemSameComponents(there, stack)) {
                int moved = Math.min(stack.getCount(), container.getMaxStackSize(there) - there.getCount());
                if (moved > 0) {
                    there.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        return stack;
    }

    /** The container of the block entity at pos, if it is one. */
    public static @Nullable Container getContainerAt(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof Container container ? container : null;
    }
}
