/*
 * Job 23, the kraken: a cursed doubloon in the water beside a crewed ship is answered by the level
 * tick (KrakenRising), too shallow water hands it back, the /zenderio kraken command needs a ship
 * near, and the risen kraken's arms attack her until, hurt enough, they retreat.
 */
package com.zenderio.kraken;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;
import com.zenderio.item.ModItems;
import com.zenderio.ship.PirateShip;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class KrakenTest {

    /** A cursed doubloon that Anne drops into the sea beside her ship's bow. */
    static ItemEntity coin(TestWorld world, ServerPlayer anne) {
        ItemEntity coin = new ItemEntity(world.level, 6.5, 61, 0.5, new ItemStack(ModItems.CURSED_DOUBLOON));
        coin.setThrower(anne);
        world.level.addFreshEntity(coin);
        return coin;
    }

    /** Ticks until the check holds: a floating coin bobs in and out of the water. */
    static void until(TestWorld world, BooleanSupplier check) {
        for (int t = 0; t < 200 && !check.getAsBoolean(); t++) world.tick(1);
    }

    /**
     * No ship near: the command answers no_ship. Shallow water: the coin comes back with
     * too_shallow. Deep water: the kraken rises under the crewed ship with four arms and a boss
     * bar; her arms attack, and once every arm is cut she retreats, beaten.
     */
    @Test
    void aDroppedDoubloonRaisesTheKrakenWhoseArmsAttackThenRetreat() throws Exception {
        TestWorld world = new TestWorld();
        ServerPlayer anne = world.player("Anne", 0, 64, 0);
        CommandSourceStack source = anne.createCommandSourceStack();
        assertEquals(0, world.server.getCommands().performPrefixedCommand(source, "zenderio kraken"));
        assertEquals(List.of("zenderio.kraken.no_ship"), TestWorld.keys(source.feedback()));

        PirateShip ship = world.launch(anne);
        for (BlockPos pos : BlockPos.betweenClosed(-6, 57, -6, 6, 57, 6)) world.level.setBlock(pos, Blocks.SAND.defaultBlockState(), 3);
        ItemEntity shallow = coin(world, anne);
        until(world, () -> TestWorld.keys(anne.overlayMessages()).contains("zenderio.kraken.too_shallow"));
        assertTrue(shallow.distanceTo(anne) < 1, "coin handed back");
        assertTrue(TestWorld.keys(anne.overlayMessages()).contains("zenderio.kraken.too_shallow"));
        assertTrue(world.level.getEntities(ModKraken.KRAKEN, k -> true).isEmpty());

        for (BlockPos pos : BlockPos.betweenClosed(-6, 57, -6, 6, 57, 6)) world.level.setBlock(pos, Blocks.WATER.defaultBlockState(), 3);
        shallow.discard();
        coin(world, anne);
        until(world, () -> !world.level.getEntities(ModKraken.KRAKEN, k -> true).isEmpty());
        Kraken kraken = world.level.getEntities(ModKraken.KRAKEN, k -> true).getFirst();
        assertSame(ship, kraken.ship());
        assertEquals(4, kraken.tentacles().size());
        world.tick(1);
        var field = Kraken.class.getDeclaredField("bossBar");
        field.setAccessible(true);
        ServerBossEvent bar = (ServerBossEvent) field.get(kraken);
        assertEquals(List.of(anne), List.copyOf(bar.getPlayers()));

        boolean attacked = false;
        for (int t = 0; t < 400 && !attacked; t++) {
            world.tick(1);
            attacked = kraken.tentacles().stream().anyMatch(KrakenTentacle::isAttacking);
        }
        assertTrue(attacked, "an arm attacks the ship");
        for (KrakenTentacle arm : kraken.tentacles()) {
            for (int hit = 0; hit < 100 && !arm.isSevered(); hit++) anne.attack(arm);
        }
        world.tick(1);
        assertTrue(kraken.isLeaving());
        assertTrue(TestWorld.keys(anne.receivedMessages()).contains("zenderio.kraken.beaten"));
        assertFalse(bar.getPlayers().contains(anne));
    }
}
