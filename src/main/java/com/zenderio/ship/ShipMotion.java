/*
 * Holds a ship's mutable pose, linear velocity, yaw, pitch and roll rates, and queued point forces
 * at local points. The fields are public and written in place; ShipMoorings.hold reads pose and
 * replaces velocity and yawRate.
 */
package com.zenderio.ship;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * The mutable motion state of a ship: its pose, velocities and pending point forces.
 */
public final class ShipMotion {

    /** Where the ship is. */
    public ShipPose pose;
    /**
     * Starts at rest.
     */
    public Vec3 velocity = Vec3.ZERO;
    public float yawRate;
    public float pitchRate;
    public float rollRate;
    /** External point forces at LOCAL points. */
    public final List<Pull> pulls = new ArrayList<>();
    public double held = 1;

    public ShipMotion(ShipPose pose) {
        this.pose = pose;
    }

    /** Speed along the current heading. */
    public double forwardSpeed(ShipStructure structure) {
        // The component of velocity along the pose's heading; negative when the ship moves against
        // its heading.
        return this.velocity.dot(this.pose.heading(structure));
    }

    /** A point force at a LOCAL model coordinate. */
    public record Pull(Vec3 shipPoint, double force) {}
}
