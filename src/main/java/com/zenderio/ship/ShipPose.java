/*
 * Maps points between ship space and world space. The ship turns about its centre of mass.
 * rotation rebuilds the quaternion on every call from the structure's keel and beam vectors.
 * toWorld, toShip and heading all go through it, so they always agree on the same axes.
 */
package com.zenderio.ship;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A ship's place in the world: where its centre of mass sits and how it's turned.
 * <p>
 * The rotation is yaw about world Y, then pitch about the ship's own beam and roll about the
 * ship's own keel.
 */
public record ShipPose(Vec3 position, float yaw, float pitch, float roll) {

    /**
     * JOML's rotateY and rotateAxis multiply on the right, so a vector gets roll first, then
     * pitch, then yaw. That is why the unrotated grid axes can stand for the ship's own beam and
     * keel.
     */
    public Quaternionf rotation(ShipStructure structure) {
        Vec3 lateral = structure.lateralVector(); // the ship's own beam (→ pitch)
        Vec3 forward = structure.forwardVector(); // the ship's own keel (→ roll)
        return new Quaternionf()
                .rotateY(yaw)
                .rotateAxis(pitch, (float) lateral.x, (float) lateral.y, (float) lateral.z)
                .rotateAxis(roll, (float) forward.x, (float) forward.y, (float) forward.z);
    }

    /** Ship space → world. */
    public Vec3 toWorld(ShipStructure structure, Vec3 local) {
        return position.add(rotate(rotation(structure), local.subtract(structure.centerOfMass())));
    }

    /** World → ship space (inverse of {@link #toWorld}). */
    public Vec3 toShip(ShipStructure structure, Vec3 world) {
        // The quaternion is built only from rotations, so it has unit length and its conjugate is
        // its inverse.
        Quaternionf inverse = rotation(structure).conjugate();
        return rotate(inverse, world.subtract(position)).add(structure.centerOfMass());
    }

    /** Which way the ship's bow points, projected onto the horizontal. */
    public Vec3 heading(ShipStructure structure) {
        Vec3 forward = rotate(rotation(structure), structure.forwardVector());
        // Dropping y before normalising keeps the heading horizontal and of unit length while the
        // bow is pitched.
        return new Vec3(forward.x, 0, forward.z).normalize();
    }

    public static Vec3 rotate(Quaternionf q, Vec3 v) {
        // Offsets passed in are relative to the centre of mass, so the float rounding stays small.
        Vector3f out = q.transform(new Vector3f((float) v.x, (float) v.y, (float) v.z));
        return new Vec3(out.x, out.y, out.z);
    }

    /**
     * The yaw change, in degrees, that turns a rider along with the ship when the ship turns by
     * {@code shipYawChange} radians.
     */
    public static float riderYawChange(float shipYawChange) {
        // Minecraft yaw grows the opposite way to a positive rotateY, hence the sign flip; for
        // example, a ship turn of 0.1 rad gives a rider change of about -5.73°.
        return -shipYawChange * Mth.RAD_TO_DEG;
    }
}
