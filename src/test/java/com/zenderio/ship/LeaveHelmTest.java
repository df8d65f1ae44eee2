/*
 * Job 15, leaving the helm: the captain sneaks off (the sneak key in his last client input) and
 * PirateShip.removePassenger decides: a slow ship by the shore turns back into blocks
 * (ShipAssembler.disassemble), turned by her heading and with a chest's contents; away from
 * shore she stays a ship and lets her anchor go.
 */
package com.zenderio.ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class LeaveHelmTest {

    /**
     * Turned a quarter to port beside a quay, she comes back as blocks turned the same way, where
     * she lies: the helm faces north, her stern lies south, the chest on her rail keeps its gold,
     * and the captain stands behind the helm.
     */
    @Test
    void byTheShoreSheTurnsBackIntoBlocks() {
        TestWorld world = new TestWorld();
        for (BlockPos pos : BlockPos.betweenClosed(-10, 40, 5, 10, 63, 8)) world.level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        world.level.setBlock(new BlockPos(2, 64, -2), Blocks.CHEST.defaultBlockState(), 3);
        ((Container) world.level.getBlockEntity(new BlockPos(2, 64, -2))).setItem(0, new ItemStack(Items.GOLD_INGOT, 5));
        ServerPlayer captain = world.player("Anne", 0.5, 64, 1.5);
        PirateShip ship = world.launch(captain);
        // Helm hard to port, no sail: she turns in place, then lies still.
        captain.setLastClientInput(new Input(false, false, true, false, false, false, false));
        for (int i = 0; i < 2000 && ship.pose().yaw() < 1.3; i++) world.tick(1);
        captain.setLastClientInput(Input.EMPTY);
        world.tick(100);
        captain.setLastClientInput(new Input(false, false, false, false, false, true, false));
        world.tick(2);

        assertNull(captain.getVehicle());
        assertTrue(ship.isRemoved());
        BlockPos helm = new BlockPos(0, 63, 0);
        assertEquals(Direction.NORTH, world.level.getBlockState(helm).getValue(HelmBlock.FACING));
        Container chest = (Container) world.level.getBlockEntity(new BlockPos(-2, 64, -2));
        assertEquals(5, chest.getItem(0).getCount());
        assertTrue(world.level.getBlockState(new BlockPos(0, 62, 3)).is(Blocks.OAK_PLANKS), "her stern");
        // Behind the helm, as he stood at it.
        assertEquals(new Vec3(0.5, 63.05, 1.5), captain.position());
    }

    /**
     * Out at sea the captain leaving lets her anchor go, which finds the bottom and holds; back at
     * the helm, he weighs it.
     */
    @Test
    void atSeaSheLetsGoHerAnchor() {
        TestWorld world = new TestWorld();
        world.level.setBlock(new BlockPos(4, 63, 0), ModShips.ANCHOR.defaultBlockState(), 3);
        ServerPlayer captain = world.player("Anne", 0.5, 64, 1.5);
        PirateShip ship = world.launch(captain);
        captain.setLastClientInput(new Input(false, false, false, false, false, true, false));
        world.tick(80);

        assertNull(captain.getVehicle());
        assertTrue(ship.isAlive());
        assertTrue(TestWorld.keys(captain.receivedMessages()).containsAll(List.of("zenderio.ship.anchor_down", "zenderio.ship.anchor_holding")), captain.receivedMessages().toString());

        // Back at the helm, her captain steering weighs the anchor until the chain is in.
        assertTrue(ship.anchorChain() > 0);
        captain.setLastClientInput(Input.EMPTY);
        assertTrue(ship.takeTheHelm(captain));
        world.tick(200);
        assertEquals(0.0F, ship.anchorChain());
    }
}
