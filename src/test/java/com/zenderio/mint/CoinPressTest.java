/*
 * Job 9, coin press: a player opens the press and puts gold ingots in; hoppers feed it from above
 * and the sides; while it ticks, ingots become gold doubloons; its menu and screen show progress;
 * doubloons leave only from below.
 */
package com.zenderio.mint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;
import com.zenderio.client.mint.CoinPressScreen;
import com.zenderio.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

import org.junit.jupiter.api.Test;

class CoinPressTest {

    /** A hopper at pos pointing the given way, holding the given stack. */
    static HopperBlockEntity hopper(TestWorld world, BlockPos pos, Direction facing, ItemStack stack) {
        world.level.setBlock(pos, Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, facing), 3);
        HopperBlockEntity hopper = (HopperBlockEntity) world.level.getBlockEntity(pos);
        hopper.setItem(0, stack);
        return hopper;
    }

    /**
     * Ingots shift-clicked in through the opened menu are struck while the press ticks, its menu
     * and the screen it opens on the client showing the strike's progress; hoppers above and beside
     * feed it more, and the hopper below takes out the doubloons and never an ingot.
     */
    @Test
    void pressStrikesIngotsFedByHandAndHoppers() {
        TestWorld world = new TestWorld();
        BlockPos pos = new BlockPos(100, 70, 100);
        world.level.setBlock(pos, ModMint.COIN_PRESS.defaultBlockState(), 3);
        CoinPressBlockEntity press = (CoinPressBlockEntity) world.level.getBlockEntity(pos);
        ServerPlayer player = world.player("minter", 101.5, 70, 100.5);
        player.getInventory().setItem(1, new ItemStack(Items.GOLD_INGOT, 3));

        Minecraft client = Minecraft.start(world.server, player);
        world.use(player, pos, ItemStack.EMPTY);
        CoinPressMenu menu = (CoinPressMenu) player.containerMenu;
        menu.clicked(2 + 27 + 1, 0, ClickType.QUICK_MOVE, player);
        assertEquals(3, press.getItem(CoinPressBlockEntity.INGOTS).getCount());

        world.tick(10);
        assertEquals(0.5F, menu.progress());
        client.tick();
        assertTrue(client.screen instanceof CoinPressScreen);
        assertEquals(12, client.renderFrame(1.0F).gui.blits.getLast().width());

        world.tick(10);
        assertEquals(2, press.getItem(CoinPressBlockEntity.INGOTS).getCount());
        assertTrue(press.getItem(CoinPressBlockEntity.DOUBLOONS).is(ModItems.GOLD_DOUBLOON));
        assertEquals(CoinPressBlockEntity.PER_INGOT, press.getItem(CoinPressBlockEntity.DOUBLOONS).getCount());

        HopperBlockEntity above = hopper(world, pos.above(), Direction.DOWN, new ItemStack(Items.GOLD_INGOT, 2));
        HopperBlockEntity beside = hopper(world, pos.relative(Direction.WEST), Direction.EAST, new ItemStack(Items.GOLD_INGOT, 2));
        HopperBlockEntity below = hopper(world, pos.below(), Direction.DOWN, ItemStack.EMPTY);
        world.tick(200);
        assertTrue(above.isEmpty() && beside.isEmpty() && press.getItem(CoinPressBlockEntity.INGOTS).isEmpty());
        int out = press.getItem(CoinPressBlockEntity.DOUBLOONS).getCount();
        for (int slot = 0; slot < below.getContainerSize(); slot++) {
            ItemStack stack = below.getItem(slot);
            assertTrue(stack.isEmpty() || stack.is(ModItems.GOLD_DOUBLOON));
            out += stack.getCount();
        }
        assertEquals(7 * CoinPressBlockEntity.PER_INGOT, out);
        assertTrue(below.getItem(0).getCount() > 0);
    }
}
