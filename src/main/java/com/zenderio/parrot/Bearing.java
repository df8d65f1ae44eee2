/*
 * Sorts a target position into one of four quarters around an entity's facing, and gives each
 * quarter a translation key for chat.
 */
package com.zenderio.parrot;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Where something sits relative to the way an entity is facing. */
public enum Bearing {
    AHEAD,
    ASTERN,
    PORT,
    STARBOARD;

    public String translationKey() {
        return "zenderio.parrot.bearing." + name().toLowerCase();
    }

    public static Bearing of(Entity viewer, Vec3 target) {
        float yaw = viewer.getYRot() * Mth.DEG_TO_RAD;
        double dx = target.x - viewer.getX();
        double dz = target.z - viewer.getZ();
        // Projects the offset onto the facing vector and its right-hand perpendicular: at yaw 0 a
        // target 5 blocks along +Z gives forward 5, so AHEAD.
        double forward = dx * -Math.sin(yaw) + dz * Math.cos(yaw);
        double right = dx * -Math.cos(yaw) + dz * -Math.sin(yaw);

        // The larger offset wins, and ties go to ahead or astern, so a target on the viewer's own
        // spot reads as AHEAD.
        if (Math.abs(forward) >= Math.abs(right)) {
            return forward >= 0 ? AHEAD : ASTERN;
        }
        return right >= 0 ? STARBOARD : PORT;
    }
}
