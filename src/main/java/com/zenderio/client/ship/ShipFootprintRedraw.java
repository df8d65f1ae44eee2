/*
 * queues chunk sections near a changed world block so that they are redrawn urgently, but only
 * when a ship is close by and either one of those ships has just been spawned or the new block has
 * a collision shape. blockChanged adds packed section keys to a shared static set. takeUrgent
 * drains one key at a time and counts each hit. Both methods share the same static set and
 * counter, so a section queued by several block changes is taken only once.
 */
package com.zenderio.client.ship;

import com.zenderio.ship.PirateShip;
import com.zenderio.ship.ShipCollision;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Marks for an urgent redraw the sections around a world block changed near a ship.
 */
public final class ShipFootprintRedraw {
    /** Above this, the queue of pending sections is dropped. */
    private static final int MAX_PENDING = 4096;

    /**
     * packed SectionPos longs; being a set, the same section queued twice is stored once.
     */
    private static final LongSet PENDING = new LongOpenHashSet();
    /**
     * grows by one for each successful takeUrgent; nothing shown here resets it.
     */
    private static int redrawnAtOnce;

    /** Ships younger than this many ticks count as just cast off. */
    private static final int JUST_CAST_OFF_TICKS = 40;

    private ShipFootprintRedraw() {}

    /**
     * Queues the sections of the changed block and of its next neighbours, if a ship is near and
     * she has just been cast off or the new block has a collision shape.
     */
    public static void blockChanged(BlockPos pos) {
        Level level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // new AABB(pos) is the one-block box, so only ships touching that block count.
        List<PirateShip> ships = ShipCollision.shipsNear(level, new AABB(pos));
        if (ships.isEmpty()) {
            return;
        }
        // true if any nearby ship has existed for fewer than 40 ticks.
        boolean castingOff = ships.stream().anyMatch(ship -> ship.tickCount < JUST_CAST_OFF_TICKS);
        // The new block has a collision shape.
        boolean solid = !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
        if (!castingOff && !solid) {
            return;
        }
        // the check is strictly greater, so the set is cleared only once it holds 4097 or more
        // keys, and then every pending key is dropped, not just the oldest.
        if (PENDING.size() > MAX_PENDING) {
            PENDING.clear();
        }
        // The sections holding the block and each neighbour one block away.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // the 27 neighbours collapse to at most 8 sections. For x=16: 15 falls in
                    // section 0, while 16 and 17 fall in section 1. A block away from every
                    // section edge yields one key.
                    PENDING.add(SectionPos.asLong(
                            SectionPos.blockToSectionCoord(pos.getX() + dx),
                            SectionPos.blockToSectionCoord(pos.getY() + dy),
                            SectionPos.blockToSectionCoord(pos.getZ() + dz)));
                }
            }
        }
    }

    /** Takes the section if it is pending, counting it in {@link #redrawnAtOnce()}. */
    public static boolean takeUrgent(long section) {
        // remove returns true only if the key was present, so each queued section is reported
        // urgent once.
        if (PENDING.remove(section)) {
            redrawnAtOnce++;
            return true;
        }
        return false;
    }

    public static int redrawnAtOnce() {
        return redrawnAtOnce;
    }
}
