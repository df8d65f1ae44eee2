/*
 * Job 24, bow-riding dolphins: the server's level tick pairs dolphins with a ship under way, each
 * dolphin's own BowWaveGoal (given to every dolphin with its goals) steers it to her bow, and a
 * stopped ship lets them go after a while.
 */
package com.zenderio.dolphin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;
import com.zenderio.ship.PirateShip;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class BowRidersTest {

    /** Two of three dolphins join a small ship under way and keep to her bow; stopped, she frees them. */
    @Test
    void dolphinsRideTheBowAndLeaveAStoppedShip() {
        TestWorld world = new TestWorld();
        PirateShip ship = world.launch(world.player("Anne", 0, 64, 0));
        List<Dolphin> dolphins = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Dolphin dolphin = EntityTypes.DOLPHIN.create(world.level, EntitySpawnReason.NATURAL);
            dolphin.snapTo(10 + i * 3, 60, 8, 0, 0);
            world.level.addFreshEntity(dolphin);
            dolphins.add(dolphin);
        }
        for (int t = 0; t < 120; t++) {
            ship.motion().velocity = new Vec3(0.3, 0, 0);
            world.tick(1);
        }
        List<Dolphin> riders = dolphins.stream().filter(d -> BowRiders.escortOf(d) != null).toList();
        assertEquals(BowRiders.SMALL_SHIP_ESCORTS, riders.size());
        for (Dolphin rider : riders) {
            assertSame(ship, BowRiders.escortOf(rider).ship());
            assertTrue(rider.position().distanceTo(BowRiders.bow(ship)) < 5, "rider at " + rider.position());
        }
        ship.motion().velocity = Vec3.ZERO;
        world.tick(200);
        for (Dolphin rider : riders) assertNull(BowRiders.escortOf(rider));
    }
}
