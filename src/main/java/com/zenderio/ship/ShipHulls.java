/*
 * Groups a ship's parts into hull columns and reports which stretches of hull sit in water. Each
 * column is one floored along/across pair, and it keeps the lowest block y found there. The column
 * list is built by computeIfAbsent on the first find for a structure, then reused on every later
 * call from a synchronized weak map. find tests each column's bottom with the caller's predicate
 * and keeps, for every wet across-position, its smallest and largest along. It then walks the
 * across-positions in ascending order and starts a new Hull at each gap.
 */
package com.zenderio.ship;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.world.phys.Vec3;

/**
 * Finds the stretches of a hull that sit in water, from the lowest block of each hull column.
 *
 * <p>The per-column bottoms are built once per structure and kept.
 */
public final class ShipHulls {

    /**
     * A stretch of the hull in LOCAL cells: {@code [port, starboard)} across and {@code [stern, bow)} along.
     */
    public record Hull(double port, double starboard, double stern, double bow) {
        /**
         * Centre of the beam span; port 2 and starboard 5 give 3.5.
         */
        public double middle() {
            return (port + starboard) / 2.0;
        }

        /**
         * Half the beam span; port 2 and starboard 5 give 1.5.
         */
        public double halfWidth() {
            return (starboard - port) / 2.0;
        }

        /** A LOCAL point: {@code along} the keel, {@code across} the beam, at height {@code y}. */
        public static Vec3 at(ShipStructure structure, double along, double across, double y) {
            // The vectors' own y parts are dropped and replaced by the given height, so only their
            // horizontal parts place the point.
            Vec3 point = structure.forwardVector().scale(along).add(structure.lateralVector().scale(across));
            return new Vec3(point.x, y, point.z);
        }
    }

    /** One column of the hull: every part sharing along-the-keel and across-the-beam, with its lowest y. */
    private record Column(int along, int across, int bottom) {}

    /** Columns cached per structure; weak keys so dropped structures are released. */
    private static final Map<ShipStructure, List<Column>> COLUMNS = Collections.synchronizedMap(new WeakHashMap<>());

    private ShipHulls() {}

    /**
     * The wet columns grouped into runs of adjacent across-positions; each run spans from its sternmost to its bowmost wet
     * column.
     *
     * <p>{@code inTheSea} is asked about the bottom of each column.
     */
    public static List<Hull> find(ShipStructure structure, Predicate<Vec3> inTheSea) {
        // Sorted by across-position so the second loop sees neighbours in order; each value holds
        // the min and max along of the wet columns at that across.
        TreeMap<Integer, int[]> wet = new TreeMap<>();
        for (Column column : COLUMNS.computeIfAbsent(structure, ShipHulls::columns)) {
            // Tests the horizontal centre of the column's cell (+0.5 on both axes) at the bottom
            // block's y.
            if (inTheSea.test(Hull.at(structure, column.along() + 0.5, column.across() + 0.5, column.bottom()))) {
                // The sentinels are chosen so that the first wet column overwrites both ends.
                int[] ends = wet.computeIfAbsent(column.across(), k -> new int[]{
                        Integer.MAX_VALUE, Integer.MIN_VALUE});
                ends[0] = Math.min(ends[0], column.along());
                ends[1] = Math.max(ends[1], column.along());
            }
        }
        List<Hull> hulls = new ArrayList<>();
        // first and last bound the across range of the open run; a null first means no run is
        // open.
        Integer first = null, last = null;
        int stern = Integer.MAX_VALUE, bow = Integer.MIN_VALUE;
        for (var e : wet.entrySet()) {
            int across = e.getKey();
            // A jump of more than one across-position closes the run; wet across 0, 1 and 3 give
            // runs [0,2) and [3,4).
            if (last != null && across > last + 1) {
                // The ends are exclusive, so a single wet cell at across 3, along 7 becomes
                // Hull(3, 4, 7, 8).
                hulls.add(new Hull(first, last + 1, stern, bow + 1));
                first = null;
                stern = Integer.MAX_VALUE;
                bow = Integer.MIN_VALUE;
            }
            if (first == null) first = across;
            last = across;
            stern = Math.min(stern, e.getValue()[0]);
            bow = Math.max(bow, e.getValue()[1]);
        }
        // The final run has no later gap to close it.
        if (first != null) hulls.add(new Hull(first, last + 1, stern, bow + 1));
        return hulls;
    }

    /**
     * Projects each part's block centre onto the forward and lateral vectors and floors the
     * results to integer along/across; parts sharing a pair fall into one column, whose bottom is
     * their smallest y.
     */
    private static List<Column> columns(ShipStructure structure) {
        Vec3 forward = structure.forwardVector();
        Vec3 lateral = structure.lateralVector();
        Map<Long, int[]> lowest = new HashMap<>();
        for (ShipStructure.Part part : structure.parts()) {
            Vec3 middle = Vec3.atCenterOf(part.pos());
            int along = (int) Math.floor(middle.dot(forward));
            int across = (int) Math.floor(middle.dot(lateral));
            // Along fills the high 32 bits and across the low 32; the mask stops a negative across
            // from sign-extending over along.
            long key = ((long) along << 32) | (across & 0xffffffffL);
            int[] bottom = lowest.computeIfAbsent(key, k -> new int[]{along, across, Integer.MAX_VALUE});
            bottom[2] = Math.min(bottom[2], part.pos().getY());
        }
        List<Column> columns = new ArrayList<>(lowest.size());
        for (int[] p : lowest.values()) columns.add(new Column(p[0], p[1], p[2]));
        return columns;
    }
}
