/*
 * Job 22, ghost ships: the server's level tick, at night by a player at sea, builds a ghost ship,
 * crews her with skeletons and sets her adrift; her own tick fades her once she is seen in
 * daylight, her crew with her; a helm placed aboard claims her. However her deck clutter falls,
 * her treasure chest keeps a cell of its own.
 */
package com.zenderio.ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;
import com.zenderio.item.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class GhostShipsTest {

    /** The ghost crews' skeletons anywhere near the origin. */
    static List<? extends Skeleton> crew(TestWorld world) {
        return world.level.getEntitiesOfClass(Skeleton.class, new AABB(-200, 0, -200, 200, 128, 200),
                skeleton -> skeleton.entityTags().contains(GhostShips.CREW_TAG));
    }

    /**
     * At midnight the once-a-minute roll (tried minute after minute) puts a ghost adrift 80 to
     * 110 blocks off a player at sea, with two or three skeletons, the first in a tricorn, and a
     * filled chest; watched at noon she fades within 700 ticks and her crew goes with her. Another
     * ghost, given a helm on her stern post, is claimed.
     */
    @Test
    void aGhostRisesFadesAndIsClaimed() {
        TestWorld world = new TestWorld();
        ServerPlayer jack = world.player("Jack", 0.5, 63, 0.5);
        world.level.setDayTime(18000);
        PirateShip ghost = null;
        for (int minute = 1; ghost == null && minute <= 500; minute++) {
            world.level.setGameTime(minute * 1200L - 1);
            world.tick(1);
            ghost = ShipCollision.ships(world.level).stream().filter(PirateShip::isGhost).findFirst().orElse(null);
        }
        assertNotNull(ghost);
        double off = Math.hypot(ghost.getX(), ghost.getZ());
        assertTrue(off > 75 && off < 115, "off " + off);
        assertTrue(crew(world).size() >= 2 && crew(world).size() <= 3);
        assertEquals(1, crew(world).stream().filter(s -> s.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.TRICORN)).count());
        assertTrue(ghost.structureWithContents().parts().stream().anyMatch(part -> part.state().is(Blocks.CHEST)
                && !part.blockEntity().orElseThrow().getListOrEmpty("Items").isEmpty()));
        Vec3 from = ghost.position();
        world.tick(100);
        assertTrue(ghost.position().subtract(from).horizontalDistance() > 0.5, "adrift");

        world.level.setDayTime(6000);
        jack.snapTo(ghost.getX() + 10, 63, ghost.getZ(), 0.0F, 0.0F);
        world.tick(700);
        assertTrue(ghost.isRemoved());
        assertTrue(crew(world).isEmpty());
        assertTrue(jack.receivedMessages().stream().anyMatch(m -> m.getString().equals("The ghost ship begins to fade in the daylight...")));

        PirateShip claimed = GhostShips.spawnAt(world.level, new BlockPos(100, 0, 0), 0.0F, world.level.getRandom());
        Vec3 stern = claimed.pose().toWorld(claimed.structure(), new Vec3(0.5, 1.2, 9.5));
        jack.snapTo(stern.x, stern.y, stern.z, 0.0F, 90.0F);
        jack.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModShips.HELM_ITEM));
        jack.interactOn(claimed, InteractionHand.MAIN_HAND, stern.subtract(claimed.position()));
        assertFalse(claimed.isGhost());
        assertEquals(ModShips.HELM, claimed.structure().stateAt(BlockPos.ZERO).getBlock());
        assertEquals("Ye've claimed the ghost ship! She's yours now", jack.receivedMessages().getLast().getString());
    }

    /** Of forty ghost ships built, none has two parts in one cell: clutter never takes the chest's. */
    @Test
    void herClutterLeavesTheChestItsOwnCell() {
        TestWorld world = new TestWorld();
        for (long seed = 0; seed < 40; seed++) {
            List<ShipStructure.Part> parts = GhostShips.build(world.level, RandomSource.create(seed)).parts();
            assertEquals(parts.size(), parts.stream().map(ShipStructure.Part::pos).distinct().count(), "seed " + seed);
        }
    }
}
