// Stand-in for Minecraft's Shapes: builds VoxelShapes and collides boxes against them.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }

    /** A box in block units (0 to 1). */
    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return create(x0, y0, z0, x1, y1, z1);
    }

    public static VoxelShape create(double x0, double y0, double z0, double x1, double y1, double z1) {
        return create(new AABB(x0, y0, z0, x1, y1, z1));
    }

    public static VoxelShape create(AABB box) {
        return new VoxelShape(List.of(box));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> all = new ArrayList<>(first.toAabbs());
        for (VoxelShape s : others) all.addAll(s.toAabbs());
        return new VoxelShape(all);
    }

    /** How far the box can move along the axis through all the shapes, up to {@code desired}. */
    public static double collide(Direction.Axis axis, AABB moving, Iterable<VoxelShape> shapes, double desired) {
        for (VoxelShape s : shapes) {
            if (Math.abs(desired) < 1.0E-7) return 0.0;
            desired = s.collide(axis, moving, desired);
        }
        return desired;
    }

    /** The shape as given for NORTH, and turned clockwise (seen from above) for EAST, SOUTH, WEST. */
    public static Map<Direction, VoxelShape> rotateHorizontal(VoxelShape north) {
        Map<Direction, VoxelShape> out = new EnumMap<>(Direction.class);
        VoxelShape s = north;
        for (Direction d : List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST)) {
            out.put(d, s);
            s = turnClockwise(s);
        }
        return out;
    }

    /** (x, z) goes to (1 - z, x) about the block's centre. */
    private static VoxelShape turnClockwise(VoxelShape shape) {
        List<AABB> turned = new ArrayList<>();
        for (AABB b : shape.toAabbs()) {
            turned.add(new AABB(1 - b.maxZ, b.minY, b.minX, 1 - b.minZ, b.maxY, b.maxX));
        }
        return new VoxelShape(turned);
    }
}
