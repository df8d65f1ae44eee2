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
 * marca para redesenho urgente as seções em volta de um bloco do mundo mexido perto de um navio.
 */
public final class ShipFootprintRedraw {
    /** acima disso a fila de seções pendentes é descartada. */
    private static final int MAX_PENDING = 4096;

    /**
     * packed SectionPos longs; being a set, the same section queued twice is stored once.
     */
    private static final LongSet PENDING = new LongOpenHashSet();
    /**
     * grows by one for each successful takeUrgent; nothing shown here resets it.
     */
    private static int redrawnAtOnce;

    /** navios com menos ticks que isso contam como recém largados. */
    private static final int JUST_CAST_OFF_TICKS = 40;

    private ShipFootprintRedraw() {}

    /**
     * enfileira as seções do bloco mexido e dos seus vizinhos imediatos, se houver navio perto e
     * ele tiver sido recém largado ou o bloco novo tiver colisão.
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
        // atracar: o bloco novo tem forma de colisão
        boolean mooring = !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
        if (!castingOff && !mooring) {
            return;
        }
        // the check is strictly greater, so the set is cleared only once it holds 4097 or more
        // keys, and then every pending key is dropped, not just the oldest.
        if (PENDING.size() > MAX_PENDING) {
            PENDING.clear();
        }
        // as seções que contêm o bloco e cada vizinho a um bloco de distância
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

    /** consome a seção se estiver pendente, contando-a em {@link #redrawnAtOnce()}. */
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
