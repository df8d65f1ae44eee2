/*
 * Job 19, damage, flooding and wrecks: TNT exploding beside a ship reaches ShipDamage through
 * ServerExplosionMixin and knocks out her blocks; a breach below her waterline lets the sea into
 * her hold (PirateShip's flooding), also through a hole under a cell already flooded; sunk long
 * enough, she settles as blocks on the sea floor (ShipAssembler.placeWreck).
 */
package com.zenderio.ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.Set;

class ShipDamageTest {

    /**
     * Laden with furnaces so her hold floor lies below the sea, she loses her bow to TNT at the
     * waterline, her whole hold floods, she sinks, and she settles as blocks on the sand.
     */
    @Test
    void tntBreachesHerAndSheFoundersOntoTheSeaFloor() {
        TestWorld world = new TestWorld();
        world.level.getGameRules().set(ModShips.SUNK_SHIPS_SETTLE_AFTER, 1200);
        for (int x = -1; x <= 2; x++) {
            world.level.setBlock(new BlockPos(x, 64, -2), Blocks.FURNACE.defaultBlockState(), 3);
            world.level.setBlock(new BlockPos(x, 64, 2), Blocks.FURNACE.defaultBlockState(), 3);
        }
        PirateShip ship = world.launch(world.player("Anne", 0.5, 64, 1.5));
        world.tick(100);
        int parts = ship.structure().parts().size();
        assertEquals(14, ship.structure().dryCells().size());

        PrimedTnt tnt = new PrimedTnt(world.level, 5.5, 63.2, 0.5, null);
        tnt.setFuse(1);
        world.level.addFreshEntity(tnt);
        world.tick(2);
        assertNull(ship.structure().partAt(new BlockPos(3, 0, 0)), "her bow is blown in");
        assertTrue(ship.structure().parts().size() < parts);
        assertTrue(ship.structure().partAt(new BlockPos(-3, 0, 0)) != null, "her stern is out of reach");
        world.tick(40);
        assertTrue(ship.structure().dryCells().isEmpty(), "her hold is flooded");

        for (int i = 0; i < 2000 && !ship.isRemoved(); i++) world.tick(1);
        assertTrue(ship.isRemoved());
        assertTrue(world.level.getBlockState(new BlockPos(0, 42, 0)).is(ModShips.HELM));
        assertTrue(world.level.getBlockState(new BlockPos(-3, 41, 0)).is(Blocks.OAK_PLANKS));
        assertTrue(world.level.getBlockState(new BlockPos(0, 62, 0)).is(Blocks.WATER), "nothing left afloat");
    }

    /**
     * Laden and holed aft, she floods at the bow; the hole is patched and a second one knocked
     * under a flooded bow cell, and that hole keeps the sea coming in instead of being bailed dry.
     */
    @Test
    void aHoleUnderFloodedCellsStillTakesWater() {
        TestWorld world = new TestWorld();
        for (int x = -1; x <= 2; x++) {
            world.level.setBlock(new BlockPos(x, 64, -2), Blocks.FURNACE.defaultBlockState(), 3);
            world.level.setBlock(new BlockPos(x, 64, 2), Blocks.FURNACE.defaultBlockState(), 3);
        }
        PirateShip ship = world.launch(world.player("Anne", 0.5, 64, 1.5));
        world.tick(100);
        ship.destroyBlocks(Set.of(new BlockPos(-2, -1, -1)));
        world.tick(10);
        assertEquals(12, ship.structure().dryCells().size(), "two bow cells flooded");
        assertFalse(ship.structure().dryCells().contains(new BlockPos(2, 0, 0)));

        ship.changeBlocks(Map.of(new BlockPos(-2, -1, -1), Blocks.OAK_PLANKS.defaultBlockState()));
        ship.destroyBlocks(Set.of(new BlockPos(2, -1, 0)));
        world.tick(60);
        assertTrue(ship.structure().dryCells().size() < 12, "the hole under the flooded cell keeps taking water");
    }
}
