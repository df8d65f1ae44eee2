/*
 * Turns a promised tribute chest into a villager's errand and later into a placed chest. deliver
 * picks a bearer, passes him to GunCrew.sendWithTribute so that keepPost walks him there, and
 * queues a Delivery with a deadline. tick, driven from the village raid level tick, places the
 * chest and dismisses the bearer once he has arrived, is gone or dead, or the deadline has passed.
 * setDown is the one place the chest block and its loot table are written. The queue is shared by
 * all levels, so each Delivery keeps its level and tick only handles those of the level it is
 * given.
 */
package com.zenderio.village;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Tribute chests carried by villagers: the nearest free grown villager carries the chest to where it is owed and sets
 * it down there. With nobody near enough the chest is set down at once; if the bearer dies, vanishes or runs out of
 * time, it is set down for him.
 *
 * <p>Like {@link GunCrew}, everything is runtime state and is not saved.
 */
public final class TributeBearers {
    /** How far a villager will walk for a chest. */
    private static final double SEND_FROM = 64;

    /** Thirty seconds. A bearer who has not arrived by then has his chest set down for him. */
    private static final int DELIVER_WITHIN_TICKS = 600;

    /** How close a bearer must come to set his chest down. */
    private static final double SET_DOWN = 1.8;

    /**
     * One queued chest: where it goes, which way it faces, its loot table, who carries it, and the
     * game time by which it must be down.
     */
    private static final class Delivery {
        final ServerLevel level;
        final BlockPos pos;
        final Direction facing;
        final ResourceKey<LootTable> loot;
        /**
         * tick treats a null bearer the same as one who has gone, and sets the chest down on its
         * next pass.
         */
        final @Nullable UUID bearer;
        final long deadline;

        Delivery(final ServerLevel level, final BlockPos pos, final Direction facing, final ResourceKey<LootTable> loot,
                 final @Nullable UUID bearer, final long deadline) {
            this.level = level;
            this.pos = pos;
            this.facing = facing;
            this.loot = loot;
            this.bearer = bearer;
            this.deadline = deadline;
        }
    }

    /**
     * Holds deliveries from every level in one list, in the order deliver added them.
     */
    private static final List<Delivery> UNDER_WAY = new ArrayList<>();

    private TributeBearers() {
    }

    /**
     * Promise a chest at {@code pos}: to the nearest villager free to carry it there, or, with no-one near enough,
     * set it down now.
     */
    static void deliver(final ServerLevel level, final BlockPos pos, final Direction facing,
            final ResourceKey<LootTable> loot) {
        final Vec3 to = Vec3.atCenterOf(pos);
        // Candidates come from the block's box grown by 64 on every side, so the reach is a cube.
        // Gunners, villagers already on an errand, babies and dead villagers are left out. The
        // nearest to the block centre, by squared distance, is chosen.
        final Villager bearer = level.getEntitiesOfClass(Villager.class, new AABB(pos).inflate(SEND_FROM),
                        v -> v.isAlive() && !v.isBaby() && !GunCrew.isGunner(v.getUUID()) && !GunCrew.hasErrand(v.getUUID()))
                .stream().min(Comparator.comparingDouble(v -> v.distanceToSqr(to)))
                .orElse(null);
        if (bearer == null) {
            setDown(level, pos, facing, loot); // nobody to carry it
            return;
        }
        GunCrew.sendWithTribute(bearer, pos);
        // The deadline is 600 ticks from now: a chest promised at game time 1000 is down by the
        // pass at 1600 at the latest.
        UNDER_WAY.add(new Delivery(level, pos, facing, loot, bearer.getUUID(), level.getGameTime() + DELIVER_WITHIN_TICKS));
    }

    /** Put down every chest in this level whose bearer has arrived, is gone, or whose time is up. */
    static void tick(final ServerLevel level) {
        if (UNDER_WAY.isEmpty()) {
            return;
        }
        final Iterator<Delivery> it = UNDER_WAY.iterator();
        while (it.hasNext()) {
            final Delivery d = it.next();
            // Deliveries for other levels wait for their own level's tick.
            if (d.level != level) {
                continue;
            }
            // A bearer that getEntity no longer returns counts as gone.
            final Entity bearer = d.bearer == null ? null : level.getEntity(d.bearer);
            // Arrival is measured to the bottom centre of the target block. A bearer 1.5 blocks
            // from it has arrived; one 2 blocks away has not.
            final boolean arrived = bearer != null && bearer.position().distanceTo(Vec3.atBottomCenterOf(d.pos)) <= SET_DOWN;
            if (arrived || bearer == null || !bearer.isAlive() || level.getGameTime() >= d.deadline) {
                if (d.bearer != null) {
                    // Dismissal clears his errand and takes the chest from his hand, whether he
                    // arrived, died or ran out of time.
                    GunCrew.dismiss(d.bearer, bearer);
                }
                setDown(level, d.pos, d.facing, d.loot);
                // The iterator removes the delivery safely while the list is being walked.
                it.remove();
            }
        }
    }

    /** Whether a chest is being carried in this level. */
    public static boolean underWay(final ServerLevel level) {
        // This checks every queued delivery, not only those whose bearer is still alive.
        return UNDER_WAY.stream().anyMatch(d -> d.level == level);
    }

    private static void setDown(final ServerLevel level, final BlockPos pos, final Direction facing, final ResourceKey<LootTable> loot) {
        // UPDATE_ALL updates neighbours and sends the change to clients. Whatever block was at pos is
        // replaced.
        level.setBlock(pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing), Block.UPDATE_ALL);
        // The loot table is set only if the block entity at pos is really a chest's.
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            chest.setLootTable(loot, level.getRandom().nextLong()); // the chest rolls as a player opens it, like any other chest
        }
        // Ten happy-villager particles appear just above the placed chest.
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, 10, 0.4, 0.3, 0.4, 0.0);
    }
}
