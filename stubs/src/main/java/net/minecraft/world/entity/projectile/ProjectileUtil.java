// Stand-in for Minecraft's ProjectileUtil: finds the first entity a line passes through.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * The entity in {@code area} passing {@code filter} whose box (grown by its pick radius 0.3) the line
     * {@code from}-{@code to} enters first, within {@code maxDistanceSqr}; null when none.
     */
    public static @Nullable EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area,
            Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity hit = null;
        Vec3 hitAt = null;
        for (Entity entity : shooter.level().getEntities(shooter, area, filter)) {
            AABB box = entity.getBoundingBox().inflate(0.3);
            Vec3 at = box.contains(from) ? from : enter(box, from, to);
            if (at == null) continue;
            double distance = from.distanceToSqr(at);
            if (distance < best || hit == null && distance == 0.0) {
                best = distance;
                hit = entity;
                hitAt = at;
            }
        }
        return hit == null ? null : new EntityHitResult(hit, hitAt);
    }

    /** Where the segment first enters the box, or null if it misses. */
    private static @Nullable Vec3 enter(AABB box, Vec3 from, Vec3 to) {
        double[] start = {from.x, from.y, from.z};
        double[] dir = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double enter = 0.0, exit = 1.0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(dir[i]) < 1.0E-12) {
                if (start[i] < min[i] || start[i] > max[i]) return null;
                continue;
            }
            double t1 = (min[i] - start[i]) / dir[i];
            double t2 = (max[i] - start[i]) / dir[i];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) return null;
        }
        return new Vec3(start[0] + dir[0] * enter, start[1] + dir[1] * enter, start[2] + dir[2] * enter);
    }
}
