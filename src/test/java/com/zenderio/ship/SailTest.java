/*
 * Job 14, sailing: the captain's movement keys (his last client input) drive the ship on each
 * tick: forward toward her bow, left and right to turn; she floats at her waterline, carries a
 * player walking on her deck (the client's own player, on the client's copy of her), who climbs
 * her ratlines from it and is not taken for floating on her quarterdeck, and stops against land;
 * a dolphin landing on her deck is shoved off it.
 */
package com.zenderio.ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.ClientInput;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SailTest {
    private TestWorld world;
    private PirateShip ship;
    private ServerPlayer captain, mary;
    private Minecraft client;

    /**
     * Held forward she sails east (her bow); left turns her to port and right back; her keel stays
     * under the sea and her rail over it; Mary, walking on deck all the while, stays aboard; a
     * cliff ahead stops her short of it.
     */
    @Test
    void theHelmsmansKeysSailHer() {
        world = new TestWorld();
        for (int y = 64; y <= 66; y++) {
            // A plank mast on the stern rail with a sail of wool hanging from it.
            world.level.setBlock(new BlockPos(-3, y, 0), Blocks.OAK_PLANKS.defaultBlockState(), 3);
            world.level.setBlock(new BlockPos(-2, y, 0), Blocks.WOOL.white().defaultBlockState(), 3);
        }
        for (BlockPos pos : BlockPos.betweenClosed(60, 40, -30, 61, 70, 30)) world.level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        captain = world.player("Anne", 0.5, 64, 1.5);
        ship = world.launch(captain);
        mary = world.player("Mary", 1.5, 63, -0.5);
        client = Minecraft.start(world.server, mary);
        mary.snapTo(1.5, 63, -0.5, 90, 0);
        client.player.input = new ClientInput() { { moveVector = new Vec2(0, 0.3f); } };

        sail(true, false, false, 60);
        assertTrue(ship.getX() > 8, "under way to the east: " + ship.getX());
        assertEquals(0, ship.pose().yaw(), 1e-4);
        sail(true, true, false, 60);
        float turned = ship.pose().yaw();
        assertTrue(turned > 0.1 && ship.getZ() < 0, "turned to port: " + ship.pose());
        sail(true, false, true, 60);
        assertTrue(ship.pose().yaw() < turned - 0.1, "turned back to starboard: " + ship.pose());
        sail(true, false, false, 200);
        Vec3 stopped = ship.position();
        sail(true, false, false, 20);
        assertEquals(0, ship.position().subtract(stopped).horizontalDistance(), 0.1);
        double bow = ship.pose().toWorld(ship.structure(), new Vec3(3.5, 0.5, 0.5)).x;
        assertTrue(bow > 57 && bow < 60, "her bow cell against the cliff at 60: " + bow);
    }

    /**
     * Mary, walking west on deck into ratlines hung before a mast on the stern rail, is on them
     * from her first step into their cell (her feet on the deck, their floor) and climbs them.
     */
    @Test
    void sheClimbsHerRatlinesFromTheDeck() {
        world = new TestWorld();
        ship = world.launch(world.player("Anne", 0.5, 64, 1.5));
        Map<BlockPos, BlockState> rig = new HashMap<>();
        for (int y = 63; y <= 66; y++) {
            rig.put(FittingsTest.cell(ship, -2, y, -1), ModShips.RATLINES.defaultBlockState());
            if (y > 63) rig.put(FittingsTest.cell(ship, -3, y, -1), Blocks.OAK_PLANKS.defaultBlockState());
        }
        ship.changeBlocks(rig);
        mary = world.player("Mary", -0.5, 63, -0.5);
        client = Minecraft.start(world.server, mary);
        client.player.setYRot(90);
        client.player.input = new ClientInput() { { moveVector = new Vec2(0, 0.3f); } };
        Vec3 feet = Vec3.ZERO;
        for (int i = 0; i < 60 && feet.y < 3; i++) {
            world.tick(1);
            client.tick();
            PirateShip copy = (PirateShip) client.level.getEntity(ship.getId());
            feet = copy.pose().toShip(copy.structure(), client.player.position());
            if (feet.x < -1.1) assertTrue(client.player.onClimbable(), "on her ratlines: " + feet);
        }
        assertTrue(feet.y >= 3, "up her ratlines: " + feet);
    }

    /**
     * Mary, walking aft on a raised quarterdeck with nothing of the world within reach below her,
     * her client ticking, is not taken for a player floating in the air: after 400 ticks under sail
     * she is still in the game.
     */
    @Test
    void sheIsNotKickedForFloatingOnHerQuarterdeck() {
        world = new TestWorld();
        for (int z = -1; z <= 1; z++) {
            // A deck over her stern, a block above her main deck, with a rail at its after end.
            for (int x = -3; x <= -1; x++) world.level.setBlock(new BlockPos(x, 64, z), Blocks.OAK_PLANKS.defaultBlockState(), 3);
            world.level.setBlock(new BlockPos(-3, 65, z), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        }
        captain = world.player("Anne", 0.5, 64, 1.5);
        ship = world.launch(captain);
        mary = world.player("Mary", -0.5, 65, -0.5);
        client = Minecraft.start(world.server, mary);
        client.player.setYRot(90);
        client.player.input = new ClientInput() { { moveVector = new Vec2(0, 0.3f); } };
        captain.setLastClientInput(new Input(true, false, false, false, false, false, false));
        for (int i = 0; i < 400; i++) {
            world.tick(1);
            client.tick();
        }
        assertTrue(world.server.getPlayerList().getPlayers().contains(mary), "Mary still in the game");
    }

    /**
     * A dolphin dropped on her deck forward of her middle is shoved off towards her bow, over the
     * gunwale: 20 ticks on, its box is clear of her stem (x 4 in her frame) and it is below her deck.
     */
    @Test
    void aDolphinLandingOnHerDeckIsShovedOff() {
        world = new TestWorld();
        ship = world.launch(world.player("Anne", 0.5, 64, 1.5));
        Dolphin dolphin = EntityTypes.DOLPHIN.create(world.level, EntitySpawnReason.NATURAL);
        dolphin.snapTo(2.0, 64, 0.5, 0, 0);
        world.level.addFreshEntity(dolphin);
        world.tick(20);
        Vec3 feet = ship.pose().toShip(ship.structure(), dolphin.position());
        assertTrue(feet.x - dolphin.getBbWidth() / 2 > 3.99 && feet.y < 0, "shoved off her bow: " + feet);
    }

    /** Ticks server and client with the captain's keys held, checking her trim and Mary's footing. */
    private void sail(boolean forward, boolean left, boolean right, int ticks) {
        captain.setLastClientInput(new Input(forward, false, left, right, false, false, false));
        for (int i = 0; i < ticks; i++) {
            world.tick(1);
            client.tick();
            // Where Mary stands on the client's copy of her, which the client carries her on.
            PirateShip copy = (PirateShip) client.level.getEntity(ship.getId());
            Vec3 onDeck = copy.pose().toShip(copy.structure(), client.player.position());
            assertTrue(Math.abs(onDeck.y) < 0.2 && Math.abs(onDeck.x) < 3 && Math.abs(onDeck.z) < 2, "Mary on deck: " + onDeck);
            ShipPose pose = ship.pose();
            assertTrue(pose.toWorld(ship.structure(), new Vec3(0.5, -1, 0.5)).y < 63, "keel in the water: " + pose);
            assertTrue(pose.toWorld(ship.structure(), new Vec3(0.5, 1, 0.5)).y > 63, "rail above it: " + pose);
        }
    }
}
