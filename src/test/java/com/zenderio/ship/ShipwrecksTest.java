/*
 * Job 21, shipwrecks: /zenderio shipwreck [variant], run through the server's command dispatcher
 * by a player over the sea, raises a vanilla shipwreck template, rigs her masts and sails and fits
 * a helm and an anchor, so that her helm launches her as a working ship.
 */
package com.zenderio.ship;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenderio.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class ShipwrecksTest {

    /**
     * Over deep water, facing south, the wreck rises about the player's column with a helm on her
     * stern deck, masts through her hold, sails, an anchor on the forecastle and a pumped hold, and
     * her helm launches her; either wreck rises from its file; over shallow water the command is
     * refused.
     */
    @Test
    void raiseAWreckAndLaunchHer() {
        TestWorld world = new TestWorld();
        ServerPlayer mary = world.player("Mary", 0.5, 64, 0.5);
        for (int y = 41; y <= 60; y++) world.level.setBlock(new BlockPos(60, y, 0), Blocks.SAND.defaultBlockState(), 3);
        mary.snapTo(60.5, 64, 0.5, 0.0F, 0.0F);
        assertEquals("No open water here to raise a wreck", ShipPlansTest.run(world, mary, "zenderio shipwreck"));
        mary.snapTo(-40.5, 64, 0.5, 0.0F, 0.0F);
        assertEquals("A shipwreck rises from the deep!", ShipPlansTest.run(world, mary, "zenderio shipwreck"));

        mary.snapTo(0.5, 64, 0.5, 0.0F, 0.0F);
        assertEquals("A shipwreck rises from the deep!", ShipPlansTest.run(world, mary, "zenderio shipwreck rightsideup_full"));
        // Turned half round about the pivot (4, 0, 14), with her keel 3 below the surface at 63.
        BlockPos helm = new BlockPos(0, 65, -3);
        assertEquals(ModShips.HELM, world.level.getBlockState(helm).getBlock());
        assertEquals(ModShips.ANCHOR, world.level.getBlockState(new BlockPos(-2, 66, 10)).getBlock());
        assertEquals(Blocks.SPRUCE_LOG, world.level.getBlockState(new BlockPos(0, 61, 7)).getBlock());
        assertEquals(Blocks.SPRUCE_LOG, world.level.getBlockState(new BlockPos(0, 76, 7)).getBlock());
        assertEquals(Blocks.WOOL.white(), world.level.getBlockState(new BlockPos(2, 70, 8)).getBlock());
        assertEquals(Blocks.AIR, world.level.getBlockState(new BlockPos(0, 61, 0)).getBlock());

        mary.snapTo(0.5, 65, -1.5, 0.0F, 0.0F);
        world.use(mary, helm, ItemStack.EMPTY);
        PirateShip ship = world.level.getEntitiesOfClass(PirateShip.class, mary.getBoundingBox().inflate(32), s -> true).getFirst();
        assertEquals(ship, mary.getVehicle());
        assertEquals(971, ship.structure().parts().size());
    }
}
