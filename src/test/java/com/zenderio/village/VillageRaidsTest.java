/*
 * Job 25, village raids: cannonballs fired from a ship that land in a village (the ball's own tick
 * tells VillageRaids) open a bombardment; a villager mans the shore gun, which fires at the ship
 * leading her; a quiet spell makes the village stand down and spike its gun; enough hits make it
 * surrender and a villager carries out a tribute chest.
 */
package com.zenderio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;
import com.zenderio.cannon.Cannonball;
import com.zenderio.cannon.ModCannon;
import com.zenderio.ship.PirateShip;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class VillageRaidsTest {

    /** A cannonball from the ship dropped onto the village green. */
    static void land(TestWorld world, PirateShip ship) {
        Cannonball ball = new Cannonball(world.level, new Vec3(52.5, 66, 0.5), new Vec3(0, -0.5, 0));
        ball.setFiredFrom(ship, null);
        world.level.addFreshEntity(ball);
        world.tick(5);
    }

    /**
     * The first ball opens a bombardment; the manned gun's shot at a ship under way leads her by
     * more than its scatter; after a quiet spell the gun is spiked; fifteen balls make the
     * village surrender and a tribute chest is set down.
     */
    @Test
    void bombardedVillageFiresBackStandsDownAndSurrenders() {
        TestWorld world = new TestWorld();
        world.seasideVillage();
        Villager villager = EntityTypes.VILLAGER.create(world.level, EntitySpawnReason.NATURAL);
        villager.snapTo(44.5, 64, 0.5, 0, 0);
        world.level.addFreshEntity(villager);
        ServerPlayer anne = world.player("Anne", 0, 64, 0);
        PirateShip ship = world.launch(anne);

        land(world, ship);
        Bombardment raid = VillageRaids.bombardmentAt(world.level, new BlockPos(52, 64, 0));
        assertNotNull(raid);
        BlockPos gun = raid.batteries().iterator().next();
        long opened = world.level.getGameTime();
        while (!raid.isManned(world.level, gun) || world.level.getGameTime() < opened + 90) {
            assertTrue(world.level.getGameTime() < opened + 2000, "nobody manned the gun");
            world.tick(1);
        }
        List<Cannonball> shots = List.of();
        Vec3 velocity = Vec3.ZERO;
        for (int t = 0; shots.isEmpty(); t++) {
            assertTrue(t < 2000, "the gun never fired");
            // Back and forth past the village, so she stays in the gun's reach until it fires.
            velocity = new Vec3(0, 0, (t / 20) % 2 == 0 ? 1.5 : -1.5);
            ship.motion().velocity = velocity;
            world.tick(1);
            shots = world.level.getEntitiesOfClass(Cannonball.class, new AABB(gun).inflate(4), b -> b.firedFrom() == null);
        }
        Vec3 from = Vec3.atCenterOf(gun), to = ship.position(), v = shots.getFirst().getDeltaMovement();
        double along = to.subtract(from).horizontalDistance();
        double aimedZ = from.z + v.z / v.horizontalDistance() * along;
        assertTrue((aimedZ - to.z) * Math.signum(velocity.z) > 6, "aimed at z " + aimedZ + ", ship at " + to);

        while (ship.position().distanceTo(from) < 70) {
            ship.motion().velocity = new Vec3(0, 0, 1.5);
            world.tick(1);
        }
        ship.motion().velocity = Vec3.ZERO;
        world.tick(Bombardment.CALL_OFF_TICKS);
        assertTrue(TestWorld.keys(anne.receivedMessages()).contains("zenderio.village.stand_down"));
        assertEquals(Blocks.AIR, world.level.getBlockState(gun).getBlock());
        assertNull(VillageRaids.bombardmentAt(world.level, gun));

        for (int i = 0; i < 15; i++) land(world, ship);
        assertTrue(TestWorld.keys(anne.receivedMessages()).contains("zenderio.village.surrender"));
        world.tick(400);
        ChestBlockEntity chest = null;
        for (BlockPos pos : BlockPos.betweenClosed(32, 64, -28, 72, 64, 28)) {
            if (world.level.getBlockEntity(pos) instanceof ChestBlockEntity found) chest = found;
        }
        assertNotNull(chest, "tribute chest");
        assertEquals(Identifier.fromNamespaceAndPath("zenderio", "tribute/plains"), chest.getLootTable().identifier());
    }
}
