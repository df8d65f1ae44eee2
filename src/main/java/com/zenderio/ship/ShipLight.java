/*
 * Computes and reads block light for a ship. spread seeds every emitting part with its emission
 * and flood-fills breadth-first through the six neighbours. Each step subtracts the larger of one
 * and the neighbour state's dampening. onBlock and at read stored values through
 * structure.blockLight; at first finds ships near a world point and converts that point into each
 * ship's frame with its pose.
 */
package com.zenderio.ship;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Block light on board, computed from the ship's own parts: each emitting part spreads its light outward, losing at least
 * one level per step, more through blocks that dampen light.
 *
 * <p>Only block light is handled; sky light is not.
 */
public final class ShipLight {

    private ShipLight() {}

    /**
     * The block light of a structure, by LOCAL position. Pure: reads only the structure.
     */
    static Map<BlockPos, Integer> spread(ShipStructure structure) {
        Map<BlockPos, Integer> light = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        for (ShipStructure.Part part : structure.parts()) {
            // Zero means the part is not a light source.
            int emitted = part.state().getLightEmission();
            if (emitted > 0) {
                light.put(part.pos(), emitted);
                queue.add(part.pos());
            }
        }
        // A cell is re-queued whenever it gets brighter, so the result does not depend on visiting order.
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            // Only cells already given a value are queued, so this lookup always finds one.
            int level = light.get(pos);
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                BlockState state = structure.stateAt(next);
                // Light 14 stepping into a cell with dampening 0 reaches 13; into one with
                // dampening 3 it reaches 11.
                int reaching = level - Math.max(1, state.getLightDampening()); // every step costs at least one level
                // Only strictly brighter values are stored, so values never drop, zero or below is
                // never stored, and the loop ends because each cell can only rise a bounded number
                // of times.
                if (reaching > light.getOrDefault(next, 0)) {
                    light.put(next, reaching);
                    queue.add(next);
                }
            }
        }
        return light;
    }

    /**
     * The brightest block light at {@code pos} or any of its six neighbours.
     */
    public static int onBlock(ShipStructure structure, BlockPos pos) {
        // A cell at 0 next to one at 9 reports 9.
        int brightest = structure.blockLight(pos);
        for (Direction direction : Direction.values()) {
            brightest = Math.max(brightest, structure.blockLight(pos.relative(direction)));
        }
        return brightest;
    }

    /**
     * The brightest ship block light at a world point, over every ship near it.
     */
    public static int at(Level level, Vec3 point) {
        int brightest = 0;
        // inflate(1.0) turns the point into a 2×2×2 box, so ships within one block on each axis
        // are checked.
        for (PirateShip ship : ShipCollision.shipsNear(level, new AABB(point, point).inflate(1.0))) {
            ShipStructure structure = ship.structure();
            // The point is converted into ship coordinates and floored to its block; with no ship
            // near, the result stays 0.
            brightest = Math.max(brightest, structure.blockLight(BlockPos.containing(ship.pose().toShip(structure, point))));
        }
        return brightest;
    }

}
