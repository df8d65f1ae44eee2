// Stand-in for Minecraft's VoxelShape: a list of boxes, with move, bounds, collide and clip.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/**
 * Holds a shape as a list of boxes in block units: move gives a new shifted shape, collide cuts a
 * wanted move along one axis box by box, and clip casts a segment at the boxes placed at a block
 * position and keeps the nearest hit. Unlike Minecraft's VoxelShape, which is an abstract class
 * built on a voxel grid, this is a final class over plain boxes.
 */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }

    public VoxelShape move(double dx, double dy, double dz) {
        List<AABB> moved = new ArrayList<>();
        for (AABB b : boxes) moved.add(b.move(dx, dy, dz));
        return new VoxelShape(moved);
    }

    /** The box around every box; throws when empty. */
    public AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB all = boxes.getFirst();
        for (AABB b : boxes) all = all.minmax(b);
        return all;
    }

    /**
     * How far the moving box can go along the axis (up to {@code desired}) before touching one of
     * these boxes; only boxes overlapping it on the other two axes can stop it.
     */
    public double collide(Direction.Axis axis, AABB moving, double desired) {
        double eps = 1.0E-7;
        for (AABB b : boxes) {
            if (Math.abs(desired) < eps) return 0.0;
            if (!overlapsOff(axis, moving, b)) continue;
            if (desired > 0 && b.min(axis) >= moving.max(axis) - eps) {
                desired = Math.min(desired, b.min(axis) - moving.max(axis));
            } else if (desired < 0 && b.max(axis) <= moving.min(axis) + eps) {
                desired = Math.max(desired, b.max(axis) - moving.min(axis));
            }
        }
        return desired;
    }

    private static boolean overlapsOff(Direction.Axis axis, AABB a, AABB b) {
        double eps = 1.0E-7;
        for (Direction.Axis other : Direction.Axis.values()) {
            if (other == axis) continue;
            if (a.max(other) - eps <= b.min(other) || a.min(other) + eps >= b.max(other)) return false;
        }
        return true;
    }

    /** The first hit of the segment on this shape placed at pos, or null when it misses. */
    public @Nullable BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (isEmpty()) return null;
        Vec3 delta = to.subtract(from);
        if (delta.lengthSqr() < 1.0E-7) return null;
        double best = Double.MAX_VALUE;
        AABB bestBox = null;
        for (AABB local : boxes) {
            AABB b = local.move(pos);
            if (b.contains(from)) {
                return new BlockHitResult(from, Direction.getApproximateNearest(delta.reverse()), pos, true);
            }
            double t = b.clip(from, to).map(hit -> hit.distanceToSqr(from)).orElse(-1.0);
            if (t >= 0 && t < best) {
                best = t;
                bestBox = b;
            }
        }
        if (bestBox == null) return null;
        Vec3 hit = bestBox.clip(from, to).orElseThrow();
        return new BlockHitResult(hit, faceOf(bestBox, hit, delta), pos, false);
    }

    private static Direction faceOf(AABB b, Vec3 hit, Vec3 d) {
        double e = 1.0E-7;
        if (d.x > 0 && Math.abs(hit.x - b.minX) < e) return Direction.WEST;
        if (d.x < 0 && Math.abs(hit.x - b.maxX) < e) return Direction.EAST;
        if (d.y > 0 && Math.abs(hit.y - b.minY) < e) return Direction.DOWN;
        if (d.y < 0 && Math.abs(hit.y - b.maxY) < e) return Direction.UP;
        if (d.z > 0 && Math.abs(hit.z - b.minZ) < e) return Direction.NORTH;
        if (d.z < 0 && Math.abs(hit.z - b.maxZ) < e) return Direction.SOUTH;
        return Direction.getApproximateNearest(d.reverse());
    }

    @Override
    public String toString() { return "VoxelShape" + boxes; }
}
