/*
 * Decides which blocks of a PirateShip a cannonball or an explosion removes, then hands those
 * ship-local positions to the ship's destroyBlocks. Both paths share isDestructible, which always
 * spares the helm and caps explosion resistance. A cannonball removes at most one block, and only
 * when it is fast enough and the game rule lets projectiles break blocks. An explosion scans every
 * part of each nearby ship and rolls a random strength per block.
 */
package com.zenderio.ship;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Core damage logic for {@link PirateShip}: the shared rules behind a cannonball
 * and an explosion.
 */
public final class ShipDamage {
    private ShipDamage() {}

    /** Can a part with the given state be destroyed? Never the helm; anything else
     * only up to the given explosion resistance.
     */
    private static boolean isDestructible(BlockState state, float maxResistance) {
        return !state.is(ModShips.HELM)
                && state.getBlock().getExplosionResistance() <= maxResistance;
    }

    /** Highest explosion resistance a cannonball can still break. */
    public static final float CANNONBALL_MAX_RESISTANCE = 6f;

    /** Below this speed the ball is too slow to knock a block out. */
    public static final double CANNONBALL_BREAK_SPEED = 0.6;

    /** Punches the block at the hit's local cell out of the ship. Returns whether
     *  the block broke.
     */
    public static boolean cannonballHit(ServerLevel level, PirateShip ship, BlockPos shipPos, double speed) {
        var structure = ship.structure();
        // Any one of three conditions stops the hit: the ship has no structure, the ball is too
        // slow, or the game rule is off. For example, a speed of 0.5 is below 0.6, so nothing
        // breaks.
        if (structure == null
                || speed < CANNONBALL_BREAK_SPEED
                || !level.getGameRules().get(GameRules.PROJECTILES_CAN_BREAK_BLOCKS)) {
            return false;
        }
        var part = structure.partAt(shipPos);
        // shipPos is a cell in the ship's own grid, and an empty cell breaks nothing. A block with
        // resistance 6 still breaks, but anything above 6 does not.
        if (part == null || !isDestructible(part.state(), CANNONBALL_MAX_RESISTANCE)) return false;

        ship.destroyBlocks(Set.of(shipPos));
        return true;
    }

    /** Applies an explosion centred at `center`: blocks of nearby ships within
     * `radius` are destroyed when the blast's randomized strength at their
     * distance exceeds a threshold derived from their explosion resistance.
     */
    public static void explosion(ServerLevel level, Vec3 center, float radius) {
        // A blast in water does nothing unless the point counts as dry.
        if (level.getFluidState(BlockPos.containing(center)).is(FluidTags.WATER)
                && !ShipCollision.isDryAt(level, center)) {
            return;
        }
        // The query box is a cube reaching radius in every direction. The spherical cutoff is
        // applied per block below.
        for (var ship : ShipCollision.shipsNear(level, new AABB(center, center).inflate(radius))) {
            var structure = ship.structure();
            var pose = ship.pose();
            var broken = new HashSet<BlockPos>();
            for (var part : structure.parts()) {
                // Blocks outside the explosion radius are untouched.
                var distance = pose.toWorld(structure, Vec3.atCenterOf(part.pos())).distanceTo(center);
                // Passing Float.MAX_VALUE removes the resistance cap here, so only the helm is
                // exempt from the radius check.
                if (distance >= radius || !isDestructible(part.state(), Float.MAX_VALUE)) continue;

                // Base power falls off linearly to zero at the edge and is then scaled by a factor
                // in [0.7, 1.3). With radius 4 and distance 1, that gives 3 × [0.7, 1.3), which is
                // [2.1, 3.9).
                var power = (float) (radius * (1 - distance / radius))
                        * (0.7f + level.getRandom().nextFloat() * 0.6f);
                // The threshold is (resistance + 0.3) × 0.3. Resistance 3 gives 0.99, so the block
                // above always breaks; resistance 6 gives 1.89.
                if (power > (part.state().getBlock().getExplosionResistance() + 0.3f) * 0.3f) {
                    broken.add(part.pos());
                }
            }
            // Positions are collected first and destroyed in one call per ship, so the parts list
            // is not changed while it is being iterated.
            ship.destroyBlocks(broken);
        }
    }
}
