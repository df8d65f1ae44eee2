// Stand-in for Minecraft's ItemCombinerMenu: a workstation's input slots and result slot over the player's inventory.
package net.minecraft.world.inventory;

import java.util.function.Predicate;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    protected final ContainerLevelAccess access;
    protected final SimpleContainer inputSlots;
    protected final SimpleContainer resultSlots = new SimpleContainer(1);
    private final Predicate<BlockState> block;

    protected ItemCombinerMenu(MenuType<?> type, int containerId, Inventory inventory, ContainerLevelAccess access,
                               int inputs, Predicate<BlockState> block) {
        super(type, containerId);
        this.access = access;
        this.block = block;
        this.inputSlots = new SimpleContainer(inputs) {
            @Override
            public void setChanged() {
                createResult();
            }
        };
        for (int i = 0; i < inputs; i++) {
            addSlot(new Slot(inputSlots, i, 30 + i % 3 * 18, 17 + i / 3 * 18));
        }
        addSlot(new Slot(resultSlots, 0, 124, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                ItemCombinerMenu.this.onTake(player, stack);
                super.onTake(player, stack);
            }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    /** Works out the result slot from the inputs; a station with no recipes here leaves it empty. */
    protected void createResult() {
    }

    /** The result was taken: uses up one of each input, leaving crafting remainders behind. */
    protected void onTake(Player player, ItemStack result) {
        for (int i = 0; i < inputSlots.getContainerSize(); i++) {
            ItemStack input = inputSlots.getItem(i);
            if (input.isEmpty()) continue;
            Item remainder = input.getItem().getCraftingRemainder();
            inputSlots.removeItem(i, 1);
            if (remainder == null) continue;
            ItemStack left = new ItemStack(remainder);
            if (inputSlots.getItem(i).isEmpty()) inputSlots.setItem(i, left);
            else if (!player.getInventory().add(left)) player.drop(left, false);
        }
    }

    /** Valid while the workstation block is still at the access position and within 8 blocks. */
    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> block.test(level.getBlockState(pos))
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        int result = inputSlots.getContainerSize();
        ItemStack moved = quickMoveBetween(index, result + 1);
        if (index == result && !moved.isEmpty()) slots.get(index).onTake(player, moved);
        return moved;
    }

    /** Closing hands the inputs back to the player. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        for (int i = 0; i < inputSlots.getContainerSize(); i++) {
            ItemStack left = inputSlots.removeItemNoUpdate(i);
            if (!left.isEmpty() && !player.getInventory().add(left)) player.drop(left, false);
        }
    }
}
