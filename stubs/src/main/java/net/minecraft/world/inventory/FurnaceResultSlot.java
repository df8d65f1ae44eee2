// Stand-in for Minecraft's FurnaceResultSlot: a furnace's output slot, which pays experience as it is emptied.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

public class FurnaceResultSlot extends Slot {
    private final Player player;

    public FurnaceResultSlot(Player player, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        checkTakeAchievements(stack);
        super.onTake(player, stack);
    }

    /** A server player taking smelted items from a furnace gets the furnace's stored experience. */
    @Override
    protected void checkTakeAchievements(ItemStack stack) {
        if (player instanceof ServerPlayer serverPlayer && container instanceof AbstractFurnaceBlockEntity furnace) {
            furnace.awardUsedRecipesAndPopExperience(serverPlayer);
        }
    }
}
