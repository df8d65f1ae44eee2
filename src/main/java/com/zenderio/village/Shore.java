/*
 * Finds places to put a village's guns and then picks a spread-out few of them. spots scans every
 * column of the village box widened by REACH. It keeps the column's top block when that block is
 * natural ground with a sturdy top, has two air blocks above it, and has water close by according
 * to waterNearby. nearest takes such a list, sorts it by distance to a target, and greedily keeps
 * spots that are far enough from those already kept and from an avoid list. Both only read the
 * level and keep no state.
 */
package com.zenderio.village;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

/**
 * Where a village can put its guns: natural ground, sturdy enough to stand a cannon on, open above, with water within a
 * couple of blocks.
 */
public final class Shore {
    /** How far a battery may sit outside the village bounds, in blocks. */
    public static final int REACH = 12;

    /** How near water has to be to a candidate block to count as shore. */
    private static final int WATER_NEARBY = 2;

    private Shore() {
    }

    /** Every block a battery could stand on near this village. */
    public static List<BlockPos> spots(final ServerLevel level, final BoundingBox village) {
        final List<BlockPos> spots = new ArrayList<>();
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = village.minX() - REACH; x <= village.maxX() + REACH; x++) {
            for (int z = village.minZ() - REACH; z <= village.maxZ() + REACH; z++) {
                // The MOTION_BLOCKING height is the first free y above the column, so subtracting
                // one gives the column's top block itself.
                final int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
                pos.set(x, top, z);
                final BlockState ground = level.getBlockState(pos);
                if (!isNaturalGround(ground) || !ground.isFaceSturdy(level, pos, Direction.UP)) {
                    continue;
                }
                // Both the block above and the one above that must be air, so a spot under a
                // single overhanging block is dropped.
                if (!level.getBlockState(pos.above()).isAir() || !level.getBlockState(pos.above(2)).isAir()) {
                    continue; // not open ground
                }
                if (waterNearby(level, x, top, z)) {
                    // pos is mutable and reused for every column, so an immutable copy is stored.
                    spots.add(pos.immutable());
                }
            }
        }
        return spots;
    }

    /**
     * Up to {@code count} spots nearest to {@code target}, kept at least {@code spacing} blocks apart among themselves
     * and at least two blocks from everything in {@code avoid}.
     */
    public static List<BlockPos> nearest(final List<BlockPos> spots, final Vec3 target, final int count,
            final double spacing, final List<BlockPos> avoid) {
        // A copy is sorted so the caller's list keeps its order.
        final List<BlockPos> sorted = new ArrayList<>(spots);
        // Spots are ordered by squared distance from the target to each block's centre.
        sorted.sort(Comparator.comparingDouble(p -> p.distToCenterSqr(target)));
        final List<BlockPos> chosen = new ArrayList<>();
        for (final BlockPos spot : sorted) {
            // Fewer than count spots come back when the list runs out first.
            if (chosen.size() >= count) {
                break;
            }
            boolean tooClose = false;
            for (final BlockPos kept : chosen) {
                // The selection is greedy: a spot is checked only against spots already chosen,
                // which are nearer the target. With spacing 5, a spot 4 blocks from an earlier
                // pick is skipped, since 16 < 25.
                tooClose |= kept.distSqr(spot) < spacing * spacing;
            }
            for (final BlockPos avoided : avoid) {
                // Squared distance under 4 means closer than two blocks. An offset of (1,1,1)
                // gives 3 and is rejected; (2,0,0) gives 4 and is kept.
                tooClose |= avoided.distSqr(spot) < 4.0; // within two blocks
            }
            if (!tooClose) {
                chosen.add(spot);
            }
        }
        return chosen;
    }

    private static boolean isNaturalGround(final BlockState state) {
        // Only these tags and plain gravel count as ground, so built blocks such as planks or
        // cobblestone never yield a spot.
        return state.is(BlockTags.SUBSTRATE_OVERWORLD) || state.is(BlockTags.SAND)
                || state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(Blocks.GRAVEL)
                || state.is(BlockTags.SNOW);
    }

    /**
     * Whether any column within {@link #WATER_NEARBY} blocks has water as its top block, no higher than {@code y} and
     * at most {@link #WATER_NEARBY} below it.
     */
    private static boolean waterNearby(final ServerLevel level, final int x, final int y, final int z) {
        for (int dx = -WATER_NEARBY; dx <= WATER_NEARBY; dx++) {
            for (int dz = -WATER_NEARBY; dz <= WATER_NEARBY; dz++) {
                // The same top-block rule as in spots applies here. A column whose top is above y,
                // or more than two below it, is skipped. For y=64, only tops from 62 to 64 are
                // checked.
                final int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x + dx, z + dz) - 1;
                if (top > y || top < y - WATER_NEARBY) {
                    continue;
                }
                // The fluid state is tested, so a waterlogged top block also counts as water.
                if (level.getFluidState(new BlockPos(x + dx, top, z + dz)).is(FluidTags.WATER)) {
                    return true;
                }
            }
        }
        return false;
    }
}
