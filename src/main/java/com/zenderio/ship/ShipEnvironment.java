/*
 * Abstracts the world queries that ship physics makes: water height and solidity per cell, and
 * swell height per column. of(Level) adapts a live level; it reuses one mutable BlockPos across
 * calls and fixes swell amplitude and game time when it is created. WithShips wraps another
 * environment so that other ships' hulls count as solid for point queries, and it records which
 * hull answered. Only isSolidAt ever sets that record, so callers reading hit() clear it with
 * forgetHit between queries.
 */
package com.zenderio.ship;

import com.zenderio.Yarr;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * How a ship samples the physical world: water heights, solid cells and the swell.
 */
public interface ShipEnvironment {
    /// Height, within cell `(cx, cy, cz)`, of the water surface — zero
    /// when the cell has no water.
    double waterHeight(int cx, int cy, int cz);

    /// Is cell `(cx, cy, cz)` collision-solid?
    boolean isSolid(int cx, int cy, int cz);

    /// The swell's height at block-space `(x, z)`. Zero for a still basin.
    default double swell(double x, double z) {
        return 0;
    }

    /// Is the world-space point solid, by those rules?
    default boolean isSolidAt(Vec3 point) {
        // Mth.floor maps negative coordinates to the correct cell: -0.5 gives cell -1, where a
        // plain cast would give 0.
        return isSolid(
                Mth.floor(point.x()),
                Mth.floor(point.y()),
                Mth.floor(point.z()));
    }

    /// A solid movable obstacle in the world — another ship's hull at a
    /// given pose.
    record Obstacle(ShipStructure structure, ShipPose pose, @Nullable PirateShip ship) {
        /// Does world-space `point` fall inside one of this hull's solid
        /// blocks?
        public boolean contains(Vec3 point) {
            // The world point is mapped into the hull's local grid. A part with an empty collision
            // shape does not count as a hit.
            var part = structure.partAt(BlockPos.containing(pose.toShip(structure, point)));
            return part != null && !part.state().getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty();
        }
    }

    /// The same world, plus movable ships that count as solid.
    final class WithShips implements ShipEnvironment {
        /**
         * Every query except isSolidAt is passed straight to this environment.
         */
        private final ShipEnvironment world;
        /**
         * Checked in list order; the first hull containing the point wins.
         */
        private final List<Obstacle> ships;
        /**
         * Stays set across later misses until forgetHit clears it.
         */
        private @Nullable Obstacle hit;

        public WithShips(ShipEnvironment world, List<Obstacle> ships) {
            this.world = world;
            this.ships = ships;
        }

        @Override
        public double waterHeight(int cx, int cy, int cz) {
            return world.waterHeight(cx, cy, cz);
        }

        @Override
        public boolean isSolid(int cx, int cy, int cz) {
            // Cell solidity ignores the ships; only the point query isSolidAt sees them.
            return world.isSolid(cx, cy, cz);
        }

        @Override
        public double swell(double x, double z) {
            return world.swell(x, z);
        }

        @Override
        public boolean isSolidAt(Vec3 point) {
            // Ships are checked before the world; the ship hit is remembered.
            for (var ship : ships) {
                if (ship.contains(point)) {
                    hit = ship;
                    return true;
                }
            }
            // A world answer, solid or not, leaves any earlier hit in place.
            return world.isSolidAt(point);
        }

        /// Which obstacle the last collision answer was about, if any.
        public @Nullable Obstacle hit() { return hit; }

        /// Clears [hit].
        public void forgetHit() { hit = null; }
    }

    static ShipEnvironment of(Level level) {
        // Both queries reuse this one position, so calls on the same environment must not overlap
        // across threads.
        var pos = new BlockPos.MutableBlockPos();
        return new ShipEnvironment() {
            @Override
            public double waterHeight(int cx, int cy, int cz) {
                pos.set(cx, cy, cz);
                var fluid = level.getFluidState(pos);
                // Non-water fluids such as lava report 0. For water, getHeight gives the filled
                // fraction of the cell.
                return fluid.is(FluidTags.WATER) ? fluid.getHeight(level, pos) : 0;
            }

            @Override
            public boolean isSolid(int cx, int cy, int cz) {
                pos.set(cx, cy, cz);
                var state = level.getBlockState(pos);
                // Blocks that ships crush never count as solid.
                return !state.is(CRUSHED_BY_SHIPS) && !state.getCollisionShape(level, pos).isEmpty();
            }

            // Swell amplitude and game time are captured once, when the
            // environment is created.
            private final double swellAmplitude = Swell.amplitude(level);
            // Because the tick is fixed here, a long-lived environment keeps returning the swell
            // of the tick it was created on.
            private final long tick = level.getGameTime();

            @Override
            public double swell(double x, double z) {
                // The frozen tick and amplitude are passed on, so the result depends only on x and
                // z.
                return Swell.height(x, z, tick, swellAmplitude);
            }
        };
    }

    /// Blocks a moving ship crushes instead of being stopped by them.
    TagKey<Block> CRUSHED_BY_SHIPS = TagKey.create(Registries.BLOCK, Yarr.id("ship_crushes"));
}
