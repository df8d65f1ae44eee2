/*
 * Job 13, launching a ship: a player uses a helm on a hull built in the sea; the joined blocks
 * leave the world and sail on as a PirateShip with that player at the helm (ShipAssembler.assemble).
 */
package com.zenderio.ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;

import java.util.NoSuchElementException;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class LaunchShipTest {

    /**
     * The hull with a wool mast leaves the world whole: every block is aboard where it stood, the
     * user is captain, and a second player on deck rides with her.
     */
    @Test
    void helmLaunchesTheHullWithHerCaptainAndCrew() {
        TestWorld world = new TestWorld();
        for (int y = 64; y <= 66; y++) world.level.setBlock(new BlockPos(-3, y, 0), Blocks.WOOL.white().defaultBlockState(), 3);
        ServerPlayer captain = world.player("Anne", 0.5, 64, 1.5);
        ServerPlayer mate = world.player("Mary", -1.5, 63, -0.5);
        PirateShip ship = world.launch(captain);

        // Bottom 35, rail 20, helm and mast; not the sea or its floor.
        assertEquals(35 + 20 + 1 + 3, ship.structure().parts().size());
        assertTrue(world.level.getBlockState(new BlockPos(-3, 65, 0)).isAir());
        assertTrue(world.level.getBlockState(new BlockPos(0, 63, 0)).isAir());
        assertEquals(captain.getUUID(), ship.captain());
        assertSame(ship, captain.getVehicle());
        assertSame(ship, mate.getVehicle());
        // Her pose puts each block back where it stood: the mast's top and her stern corner.
        Vec3 top = ship.pose().toWorld(ship.structure(), Vec3.atCenterOf(new BlockPos(-3, 3, 0)));
        assertEquals(new BlockPos(-3, 66, 0), BlockPos.containing(top));
        assertTrue(ship.structure().partAt(new BlockPos(-3, -1, -2)).state().is(Blocks.OAK_PLANKS));
        // She settles to her waterline, and Mary rides her deck spot aft of the helm down with her.
        double launchedAt = ship.getY();
        world.tick(10);
        assertTrue(Math.abs(ship.getY() - launchedAt) > 0.05);
        assertEquals(0, ship.pose().toWorld(ship.structure(), new Vec3(-1.5, 0, -0.5)).distanceTo(mate.position()), 1e-6);
    }

    /** A player who may not alter her blocks (one who may not build) is refused with the reason; the hull stays. */
    @Test
    void aHelmThePlayerMayNotAlterIsRefused() {
        TestWorld world = new TestWorld();
        ServerPlayer captain = world.player("Anne", 0.5, 64, 1.5);
        captain.getAbilities().mayBuild = false;
        // launch() finds no ship to return when the launch is refused.
        assertThrows(NoSuchElementException.class, () -> world.launch(captain));
        assertEquals("zenderio.ship.not_permitted", ((MutableComponent) captain.receivedMessages().getLast()).getKey());
        assertTrue(world.level.getBlockState(new BlockPos(0, 63, 0)).is(ModShips.HELM));
        assertNull(captain.getVehicle());
    }
}
