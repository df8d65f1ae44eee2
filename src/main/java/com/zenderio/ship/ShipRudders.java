/*
 * Finds a structure's rudders by scanning its parts for hinges that face along the keel. Each
 * blade is grown by a flood fill confined to a one-block-wide slice aft of its hinge. Blade blocks
 * claimed by several hinges then go to the nearest hinge, and only the largest rudders are kept.
 * Results are cached per structure instance, so an edited structure, being a new object, is
 * scanned afresh. steering turns the total blade size into a steering share scaled by ship length.
 */
package com.zenderio.ship;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

/**
 * Where a ship's rudders are, and how much say they have in which way she goes.
 * <p>
 * A rudder is a {@link RudderHingeBlock} with a slice of blade behind it. They are found from the
 * built ship by plain block scanning, and cached per structure.
 */
public final class ShipRudders {

    /** How far aft of its hinge a blade may reach, in blocks. */
    static final int MOST_AFT = 3;
    /** At most this many rudders count. */
    public static final int MOST_RUDDERS = 3;
    /** How deep a blade may hang below its hinge, in blocks. */
    static final int MOST_DEEP = 12;
    /**
     * Caps each blade's flood fill, so no blade holds more than this many blocks.
     */
    private static final int MOST_BLOCKS = 24;

    /** The share of steering a ship has with no rudder at all. */
    public static final double WITHOUT_A_RUDDER = 0.35;
    /** Blocks of ship length for every blade block the helm needs. */
    private static final double LENGTH_PER_BLADE = 5.0;

    /** Hard-over rudder angle, 35° either way, in radians. */
    public static final float HARD_OVER = 0.61086524F;

    /** A hinge and the blade it swings. */
    public record Rudder(BlockPos hinge, Direction aft, Set<BlockPos> blade) {}

    /**
     * The keys are ShipStructure objects, which define no equals, so each instance gets its own
     * entry. Weak keys let a structure's entry go once nothing else holds that structure.
     */
    private static final Map<ShipStructure, List<Rudder>> RUDDERS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private ShipRudders() {}

    public static List<Rudder> of(ShipStructure structure) {
        // A synchronized map holds its lock through computeIfAbsent, so concurrent first calls for
        // one structure scan it only once.
        return RUDDERS.computeIfAbsent(structure, ShipRudders::find);
    }

    /** Every blade block, mapped to the rudder that swings it. */
    public static Map<BlockPos, Rudder> byBlade(ShipStructure structure) {
        Map<BlockPos, Rudder> blades = new HashMap<>();
        for (Rudder rudder : of(structure))
            for (BlockPos pos : rudder.blade) blades.put(pos, rudder);
        return blades;
    }

    /**
     * How many blade blocks the helm needs before it has all of its say for this ship: one per
     * {@link #LENGTH_PER_BLADE} blocks of length, between 1 and 10.
     */
    public static int needed(ShipStructure structure) {
        // Examples: length 23 gives 4.6, rounded to 5; length 2 gives 0.4, rounded to 0 and
        // clamped up to 1; length 60 gives 12, clamped down to 10.
        return Mth.clamp((int) Math.round(structure.length() / LENGTH_PER_BLADE), 1, 10);
    }

    /** The say her rudders have: from {@link #WITHOUT_A_RUDDER}, up to all of it with enough blade. */
    public static double steering(ShipStructure structure) {
        int blade = 0;
        for (Rudder rudder : of(structure)) blade += rudder.blade.size();
        // With no rudders this is exactly 0.35. For example, with 5 needed and 2 blade blocks it
        // is 0.35 + 0.65 × 0.4 = 0.61. Any blade count of 5 or more gives 1.0.
        return WITHOUT_A_RUDDER + (1 - WITHOUT_A_RUDDER) * Math.min(1.0, (double) blade / needed(structure));
    }

    /**
     * The rudders of a ship, largest blade first. A hinge not facing along the ship's fore and aft
     * axis is no rudder. At most {@link #MOST_RUDDERS} are kept.
     */
    private static List<Rudder> find(ShipStructure structure) {
        List<Rudder> found = new ArrayList<>();
        for (ShipStructure.Part part : structure.parts()) {
            if (!(part.state().getBlock() instanceof RudderHingeBlock)) continue;
            Direction aft = part.state().getValue(RudderHingeBlock.FACING);
            // Only the axis is compared, so a hinge may face either way along the keel; hinges
            // facing sideways or vertically are skipped.
            if (aft.getAxis() != structure.forward().getAxis()) continue;
            found.add(new Rudder(part.pos(), aft, blade(structure, part.pos(), aft)));
        }

        // A blade block belongs to the rudder whose hinge is closest to it, and to no other, so
        // overlapping blades aren't counted twice.
        Map<BlockPos, Rudder> owner = new HashMap<>();
        for (Rudder rudder : found)
            for (BlockPos pos : rudder.blade) {
                Rudder held = owner.get(pos);
                // The comparison is strictly less, so on a tie the rudder found earlier in parts
                // order keeps the block.
                if (held == null || pos.distManhattan(rudder.hinge) < pos.distManhattan(held.hinge)) owner.put(pos, rudder);
            }

        List<Rudder> rudders = new ArrayList<>();
        for (Rudder rudder : found) {
            Set<BlockPos> own = new LinkedHashSet<>();
            for (BlockPos pos : rudder.blade)
                if (owner.get(pos) == rudder) own.add(pos);
            // A rudder whose whole blade went to nearer hinges is dropped altogether.
            if (!own.isEmpty()) rudders.add(new Rudder(rudder.hinge, rudder.aft, Set.copyOf(own)));
        }

        // List.sort is stable, so rudders with equal blade sizes stay in parts order.
        rudders.sort(Comparator.comparingInt((Rudder r) -> r.blade.size()).reversed()); // the weakest is clipped
        // The list is shared through the cache, so it is copied into an unmodifiable list.
        return List.copyOf(rudders.subList(0, Math.min(MOST_RUDDERS, rudders.size())));
    }

    /**
     * The blade a hinge swings: connected ship blocks in its slice (see {@link #inSlice}), starting
     * right aft of the hinge, at most {@link #MOST_BLOCKS} of them. Hinges and helms are never blade.
     */
    private static Set<BlockPos> blade(ShipStructure structure, BlockPos hinge, Direction aft) {
        Set<BlockPos> blade = new LinkedHashSet<>();
        ArrayDeque<BlockPos> next = new ArrayDeque<>();
        // The fill starts one block aft of the hinge; if that block can't be blade, the blade is
        // empty.
        next.add(hinge.relative(aft));
        // The fill stops as soon as MOST_BLOCKS are taken, even with positions still queued.
        while (!next.isEmpty() && blade.size() < MOST_BLOCKS) {
            BlockPos pos = next.poll();
            // A position can be queued by several neighbours; the contains check makes repeats do
            // nothing.
            if (!blade.contains(pos) && inSlice(hinge, aft, pos)) {
                ShipStructure.Part part = structure.partAt(pos);
                // Skipping here also stops the fill from spreading through that cell, so a gap,
                // hinge or helm cuts the blade off beyond it.
                if (part == null || part.state().isAir()
                        || part.state().getBlock() instanceof RudderHingeBlock
                        || part.state().getBlock() instanceof HelmBlock) continue;
                blade.add(pos);
                // All six neighbours are queued; inSlice throws out those above the hinge, beside
                // the slice or too far aft.
                for (Direction d : Direction.values()) next.add(pos.relative(d));
            }
        }
        return Set.copyOf(blade);
    }

    /** Aft of the hinge by 1 to {@link #MOST_AFT}, in line with it, and at most {@link #MOST_DEEP} below it. */
    private static boolean inSlice(BlockPos hinge, Direction aft, BlockPos pos) {
        // The offset is measured in the aft direction. For example, with aft south (+Z), the hinge
        // at z 10 and pos at z 12, along is 2.
        int along = (pos.getX() - hinge.getX()) * aft.getStepX() + (pos.getZ() - hinge.getZ()) * aft.getStepZ();
        // This is the sideways offset. It must be zero, so a blade is a vertical sheet one block
        // thick in line with the hinge.
        int across = aft.getAxis() == Direction.Axis.Z
                ? pos.getX() - hinge.getX() : pos.getZ() - hinge.getZ();
        int below = hinge.getY() - pos.getY();
        // below may be 0, so blade blocks level with the hinge count, down to 12 below it.
        return across == 0 && along >= 1 && along <= MOST_AFT && below >= 0 && below <= MOST_DEEP;
    }
}
