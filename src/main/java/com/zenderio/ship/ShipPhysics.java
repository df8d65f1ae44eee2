/*
 * Computes one tick of a ship's motion from its measured shape: each call to step sums the
 * buoyancy, flooding and pull forces on the hull, turns them into vertical, pitch and roll rates,
 * eases the speed along and across the heading, and then hands the result to the collision mover.
 * Everything it touches is shared through ShipMotion: the velocity, rates, pose, the pull list and
 * the held factor. The last two are consumed and reset on every step, so callers must supply them
 * again each tick. Sizing helpers such as maxSpeed and maxTurnRate are public and are reused
 * inside the step.
 */
package com.zenderio.ship;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * The ship's motion model. Every force is derived from the ship's measured shape (its hull,
 * sails and mass), so a bigger ship handles differently from a small one.
 *
 * Speed comes from the rigging (how much sail relative to its mass) and is capped by the hull
 * length. Sideways drift is damped by the keel each tick, and turning eases toward the helm's
 * input, needing some way on to reach full rate.
 *
 * Buoyancy, flooding and pulls are summed as a torque as well as a push, so the hull rolls,
 * pitches and heels in turns on its own. Hull tilt is continuous (a smooth pose, not block steps).
 */
public final class ShipPhysics {
    /**
     * All members are static; the class is never instantiated.
     */
    private ShipPhysics() {}

    /**
     * Scales every buoyancy and weight term into a per-tick velocity change.
     */
    public static final double GRAVITY = 0.04;
    /** Hard cap on pitch and roll, in radians. */
    public static final float MAX_TILT = 0.35f;

    /** Lever arm of the righting moment that swings a tilted hull back up. */
    private static final double BALLAST_HEIGHT = 2.5;
    /**
     * Multiplies every displacement before it is set against weight, both per cell and in
     * spareBuoyancy.
     */
    private static final double ADDED_MASS = 1.0;

    /**
     * Per-tick share of vertical speed removed at full immersion, before the under-way boost.
     */
    private static final double WATER_LINEAR_DAMPING = 0.12;
    /**
     * Per-tick share of pitch and roll rate removed at full immersion, applied to at least a tenth
     * of it.
     */
    private static final double WATER_ANGULAR_DAMPING = 0.20;
    /**
     * Share of horizontal speed kept per tick while the hull is not afloat.
     */
    private static final double AIR_DRAG = 0.98;
    /** Share of its sideways speed the keel lets the hull keep each tick. */
    private static final double KEEL_GRIP = 0.7;
    /** Share of horizontal speed kept once the hull grounds. */
    private static final double BEACHED_FRICTION = 0.6;

    /** Top hull speed of a full-length hull under full sail. */
    public static final double FULL_SAIL_SPEED = 0.5;
    /** Sail area needed for full speed, per unit of mass. */
    public static final double WOOL_PER_MASS = 0.15;

    /** Sailing backwards is possible but slow. */
    private static final double REVERSE_FRACTION = 0.3;

    /** Hull length at which the ship reaches its full hull speed (a small ship is capped by its shape). */
    private static final double FULL_SPEED_LENGTH = 24;
    /** Floor on the length factor of the hull speed. */
    private static final double MIN_LENGTH_FACTOR = 0.5;

    /** Buoyancy margin: a cell's weight is divided by this before it is set against its displacement. */
    public static final double BUOYANCY = 1.1;

    public static final float TRICORN_TURN_BONUS = 1.35f;

    /** Diameter of a ship's smallest possible turning circle, in hull lengths. */
    private static final double TURNING_CIRCLE_LENGTHS = 3;
    /**
     * Lower bound on the turning-circle diameter, so very short hulls cannot spin on the spot.
     */
    private static final double SMALLEST_TURNING_CIRCLE = 16;
    /** Floor under every ship's top turning rate. */
    private static final double SLOWEST_TURN = 0.004;

    /** How strongly flooded cells, by their share of the hull, eat into the spare buoyancy. */
    public static final double FLOODED_SINKS = 1.25;

    /** 0–1: how fully the rigging can drive the ship, given the mass it carries. */
    public static double rigging(ShipStructure s) {
        // The hull needs mass times 0.15 sails for full drive: with mass 100 that is 15 sails, and
        // 9 sails give 0.6. Extra sails beyond that are clamped to 1.
        return Mth.clamp(s.sailCount() / (s.mass() * WOOL_PER_MASS), 0, 1);
    }

    /** The speed the hull's shape allows: short hulls are slower. */
    public static double hullSpeed(ShipStructure s) {
        // The length factor is sqrt(length/24), floored at 0.5 and capped at 1. Length 24 gives
        // 0.5, length 12 gives about 0.354, and length 6 or less hits the floor, giving 0.25.
        return FULL_SAIL_SPEED * Mth.clamp(Math.sqrt(s.length() / FULL_SPEED_LENGTH), MIN_LENGTH_FACTOR, 1);
    }

    /** The ship's top speed: the shape cap, gated by how much sail its mass carries. */
    public static double maxSpeed(ShipStructure s) {
        // A full-length hull carrying half the sails it needs tops out at 0.25.
        return hullSpeed(s) * rigging(s);
    }

    /** How briskly the ship reaches a speed change — a lighter ship speeds up and slows down more quickly. */
    public static double responsiveness(ShipStructure s) {
        // Mass 60 gives 0.04 and mass 240 gives 0.02. Below mass 60 the rate can exceed 0.06 and
        // is capped there; above roughly 2667 it falls to the 0.006 floor.
        return Mth.clamp(0.04 * Math.sqrt(60.0 / s.mass()), 0.006, 0.06);
    }

    /** The ceiling on the rate a turn can build — derived from the turning circle the hull allows. */
    public static float maxTurnRate(ShipStructure s) {
        // The turning circle widens with hull length, but never gets tighter than the smallest circle.
        double circle = Math.max(SMALLEST_TURNING_CIRCLE, s.length() * TURNING_CIRCLE_LENGTHS);
        // The rate is hull speed over the turning radius. Length 4 gives a 16-wide circle and
        // 0.25/8 ≈ 0.031 per tick; length 24 gives a 72-wide circle and 0.5/36 ≈ 0.014 per tick.
        return (float) Math.max(SLOWEST_TURN, hullSpeed(s) / (circle / 2.0));
    }

    /** Buoyant force left over once the hull carries its own weight. */
    public static double spareBuoyancy(ShipStructure s) {
        // Floored at zero, so an overloaded hull reports no spare buoyancy rather than a negative
        // value.
        return Math.max(0, s.totalDisplacement() * ADDED_MASS - s.mass() / BUOYANCY) * GRAVITY;
    }

    /**
     * Advance one tick. {@code throttle} 1 is full ahead, negative backs at reduced speed.
     * {@code rudder} is the steerer's input; it eases the hull's turning rate toward a target.
     */
    public static void step(ShipStructure s, ShipMotion m, float throttle, float rudder, ShipEnvironment env) {
        // An empty set means no flooded pockets take part in this tick.
        step(s, m, throttle, rudder, env, java.util.Set.of());
    }

    /**
     * The order matters. Forces are summed first, then the vertical speed and the pitch and roll
     * rates are updated, then the horizontal speed, and only then does the pose move.
     */
    public static void step(ShipStructure s, ShipMotion m, float throttle, float rudder,
                            ShipEnvironment env, java.util.Set<net.minecraft.core.BlockPos> flooded) {
        ShipPose pose = m.pose;
        Quaternionf rot = pose.rotation(s);

        Vec3 heading = pose.heading(s);
        double forwardSpeed = m.velocity.dot(heading);
        // The share of full sail speed in either direction, so backing at -0.25 still gives a way
        // of 0.5.
        double way = Mth.clamp(Math.abs(forwardSpeed) / FULL_SAIL_SPEED, 0, 1);

        // --- Buoyancy & gravity: sum every hull cell's buoyancy and its lever arm (torque), plus
        //     any pull tugging the body, so the ship rides — and rolls — on its own. ---
        double totalForce = 0;
        Vec3 totalTorque = Vec3.ZERO;
        double submergedVolume = 0;
        // At full way the local swell height is scaled by 1.25.
        double swellScale = 1.0 + UNDER_WAY_SWELL * way;
        for (ShipStructure.Element e : s.elements()) {
            Vec3 offset = ShipPose.rotate(rot, e.offset());
            Vec3 world = pose.position().add(offset);
            double submerged = submergedFraction(env, world, env.swell(world.x, world.z) * swellScale);
            // The cell's net lift: a fully submerged cell with displacement 1 and mass 0.55 gives
            // (1 - 0.5) × 0.04 = 0.02 upward, while an out-of-water cell gives only its negative
            // weight.
            double buoy = (submerged * e.displacement() * ADDED_MASS - e.mass() / BUOYANCY) * GRAVITY;
            totalForce += buoy;
            // force * (body +X axis × r) -> torque_z = r_x * F ; torque_x = -r_z * F
            totalTorque = totalTorque.add(-offset.z * buoy, 0, offset.x * buoy);
            submergedVolume += submerged * e.displacement();
        }
        // Flooded pockets take away a share of the spare buoyancy, spread evenly across them and
        // applied at each pocket, so the hull settles and lists toward the flooding.
        if (!flooded.isEmpty()) {
            // Two flooded pockets against six dry cells give a share of 0.25.
            double share = (double) flooded.size() / (flooded.size() + s.dryCells().size());
            double spare = Math.max(0, s.totalDisplacement() * ADDED_MASS - s.mass() / BUOYANCY);
            // Negative, so it pulls down. With spare 10 and that share, each of the two pockets
            // takes -1.25 × 0.25 × 10 / 2 × 0.04 = -0.0625.
            double each = -FLOODED_SINKS * share * spare / flooded.size() * GRAVITY;
            for (net.minecraft.core.BlockPos hole : flooded) {
                Vec3 offset = ShipPose.rotate(rot, Vec3.atCenterOf(hole).subtract(s.centerOfMass()));
                totalForce += each;
                totalTorque = totalTorque.add(-offset.z * each, 0, offset.x * each);
            }
        }
        // Each pull drags its hull point down and twists the hull about it.
        for (ShipMotion.Pull pull : m.pulls) {
            // The lever arm is measured from the centre of mass and rotated with the hull, so an
            // off-centre pull both sinks and tilts.
            Vec3 offset = ShipPose.rotate(rot, pull.shipPoint().subtract(s.centerOfMass()));
            double f = -pull.force();
            totalForce += f;
            totalTorque = totalTorque.add(-offset.z * f, 0, offset.x * f);
        }
        // Pulls only act for the tick in which they were added.
        m.pulls.clear();
        // The 1e-6 floor guards against dividing by a zero total displacement.
        double immersion = Mth.clamp(submergedVolume / Math.max(1e-6, s.totalDisplacement()), 0, 1);
        // Any real submersion counts as afloat. This switches on the drive, the keel and the
        // rudder below.
        boolean afloat = submergedVolume > 1e-3;
        // Water around the hull makes it respond more sluggishly than in free air.
        double buoyancyEase = afloat ? 2.0 : 1.0;

        // --- Vertical: buoyancy, gravity and water damping. ---
        double vy = m.velocity.y;
        double heaveBoost = UNDER_WAY_HEAVE_DAMPING * way;
        double waterDamping = WATER_LINEAR_DAMPING * (1.0 + heaveBoost) * immersion;
        // The net force becomes an acceleration by dividing by mass, and floating doubles that
        // divisor, which halves the response.
        vy += totalForce / (s.mass() * buoyancyEase);
        // At full way and full immersion, 0.12 × 2.5 = 0.3 of the vertical speed is lost each
        // tick.
        vy *= (1.0 - waterDamping);

        // --- Rotation: the righting moment is the buoyancy torque plus a ship-wide ballast moment
        //     swinging the body back up, plus a heel from turning under way. ---
        Vec3 axisPitch = ShipPose.rotate(rot, s.lateralVector());
        Vec3 axisRoll = ShipPose.rotate(rot, s.forwardVector());
        // The 0.1 floor keeps a little angular damping in air, where 0.98 of the rate is retained.
        double rotDamping = 1.0 - WATER_ANGULAR_DAMPING * Math.max(immersion, 0.1);
        // The share of the weight that the water currently bears. It scales the righting moment,
        // so a hull lifted clear loses its self-righting.
        double ratio = Mth.clamp(submergedVolume * BUOYANCY / Math.max(1e-6, s.mass()), 0, 1);
        double ballast = BALLAST_HEIGHT * s.mass() * buoyancyEase * GRAVITY * ratio;
        // The ballast term grows with sin(pitch) and always pushes the pitch back toward level.
        double pitchTorque = totalTorque.dot(axisPitch) - ballast * Math.sin(pose.pitch());
        double speedRatio = Mth.clamp(m.velocity.dot(heading) / hullSpeed(s), -1, 1);
        double turnRatio = Mth.clamp(m.yawRate / maxTurnRate(s), -1, 1);
        // At full speed and full turn rate this adds ballast × sin(6°), which balances the
        // righting term near a 6° heel. Backing flips its sign.
        double turnRoll = ballast * Math.sin(TURN_HEEL) * speedRatio * turnRatio;
        double rollTorque = totalTorque.dot(axisRoll) - ballast * Math.sin(pose.roll()) + turnRoll;
        // Torque over inertia is added to the rate, and the sum is then damped, which keeps rates
        // bounded between ticks.
        m.pitchRate = (float) ((m.pitchRate + pitchTorque / (s.pitchInertia() * buoyancyEase)) * rotDamping);
        m.rollRate = (float) ((m.rollRate + rollTorque / (s.rollInertia() * buoyancyEase)) * rotDamping);

        // --- Horizontal: drive and drag act on the speed along the heading and across it. The keel
        //     damps sideways drift; turning eases the yaw rate toward the helm's target. ---
        Vec3 fwd = pose.heading(s);
        // Lies horizontal and at right angles to the heading, so the speed splits into along and
        // across parts.
        Vec3 side = new Vec3(-fwd.z, 0, fwd.x);
        Vec3 horizontal = new Vec3(m.velocity.x, 0, m.velocity.z);
        double alongF = horizontal.dot(fwd);
        double alongS = horizontal.dot(side);

        if (afloat) {
            // Backing is limited to 30%, so a throttle of -1 aims for -0.3 × maxSpeed.
            double target = maxSpeed(s) * (throttle >= 0 ? throttle : throttle * REVERSE_FRACTION);
            // With responsiveness 0.04, 4% of the gap to the target is closed each tick.
            alongF += (target - alongF) * responsiveness(s);         // ease toward target speed
            // Sideways drift falls to 0.343 of its value after three ticks.
            alongS *= KEEL_GRIP;                                      // the keel resists sliding sideways
            // Turning authority grows with speed (with a slow minimum so a stationary ship can
            // still ease round) and the yaw rate eases toward the helm — never an instant snap.
            float authority = (float) Mth.clamp(Math.abs(alongF) / (hullSpeed(s) * 0.5), 0.15, 1);
            float targetYawRate = (float) (-rudder * maxTurnRate(s) * authority * ShipRudders.steering(s));
            // The yaw rate closes 8% of the gap to the helm's target each tick, in place of an
            // instant change.
            m.yawRate += (targetYawRate - m.yawRate) * 0.08f;
        } else {
            alongF *= AIR_DRAG;                                       // light air drag
            alongS *= AIR_DRAG;
            m.yawRate *= 0.9f;                                        // the rudder does nothing out of water
        }
        // m.held scales the horizontal speed for this tick only (0.5 halves it) and is then reset,
        // so callers must set it again every tick.
        horizontal = fwd.scale(alongF * m.held).add(side.scale(alongS * m.held));
        m.held = 1.0;

        // Vertical speed is kept apart here, so the held factor never touches it.
        m.velocity = new Vec3(horizontal.x, vy, horizontal.z);
        moveWithCollisions(s, m, env);
    }

    /**
     * Move the pose along the current velocity, first horizontally (with the turn), then
     * vertically (with the tilt), undoing whichever step would put the hull into solid blocks.
     */
    private static void moveWithCollisions(ShipStructure s, ShipMotion m, ShipEnvironment env) {
        ShipPose pose = m.pose;

        // Horizontal: on a hit the ship stays put, bounces back a little and stops turning.
        ShipPose tryXZ = new ShipPose(pose.position().add(m.velocity.x, 0, m.velocity.z),
                pose.yaw() + m.yawRate, pose.pitch(), pose.roll());
        // The test includes this tick's yaw change, so a turn that would swing the hull into a
        // block is also refused.
        if (collides(s, tryXZ, env)) {
            // Horizontal speed is reversed at a fifth of its size, giving a small bounce off the
            // obstacle.
            m.velocity = new Vec3(-m.velocity.x * 0.2, m.velocity.y, -m.velocity.z * 0.2);
            m.yawRate = 0f;
            // The vertical step then starts from the unmoved pose.
            tryXZ = pose;
        }

        // Vertical/rotation: a grounded hull stops rising, sinking and tilting, and loses speed.
        float tryPitch = Mth.clamp(tryXZ.pitch() + m.pitchRate, -MAX_TILT, MAX_TILT);
        float tryRoll = Mth.clamp(tryXZ.roll() + m.rollRate, -MAX_TILT, MAX_TILT);
        ShipPose tryY = new ShipPose(tryXZ.position().add(0, m.velocity.y, 0),
                tryXZ.yaw(), tryPitch, tryRoll);
        // Only the vertical move and the tilt are undone; any horizontal move that succeeded is
        // kept.
        if (collides(s, tryY, env)) {
            m.velocity = new Vec3(m.velocity.x * BEACHED_FRICTION, 0, m.velocity.z * BEACHED_FRICTION);
            m.pitchRate = 0f;
            m.rollRate = 0f;
            tryY = tryXZ;
        }
        // A rate pinned at the limit is zeroed so it cannot keep pressing past the clamp on later
        // ticks.
        if (tryPitch == -MAX_TILT || tryPitch == MAX_TILT) m.pitchRate = 0f;
        if (tryRoll == -MAX_TILT || tryRoll == MAX_TILT) m.rollRate = 0f;
        // The pose is committed only here, after both tests.
        m.pose = tryY;
    }

    /** True if any solid hull element at this pose sits inside a solid block. */
    public static boolean collides(ShipStructure s, ShipPose pose, ShipEnvironment env) {
        Quaternionf rot = pose.rotation(s);
        for (ShipStructure.Element e : s.elements()) {
            if (!e.solid()) continue; // non-solid elements never collide
            Vec3 p = pose.position().add(ShipPose.rotate(rot, e.offset()));
            // Returns on the first hit, so the element order only affects speed.
            if (env.isSolidAt(p)) return true;
        }
        return false;
    }

    /** Fraction 0–1 of a one-block cell centred at {@code p} that lies below the water surface. */
    public static double submergedFraction(ShipEnvironment env, Vec3 p) {
        // A surface offset of zero means still water.
        return submergedFraction(env, p, 0);
    }

    /** Same, but with the water surface raised by {@code surface} (a swell). */
    public static double submergedFraction(ShipEnvironment env, Vec3 p, double surface) {
        // The block coordinates of the cell centre, used to sample the water level in that block
        // and its neighbours above and below.
        int bx = Mth.floor(p.x), by = Mth.floor(p.y), bz = Mth.floor(p.z);
        // The cell spans half a block below its centre, so its bottom sits at p.y - 0.5.
        double bottom = p.y - 0.5;
        double here = env.waterHeight(bx, by, bz);
        double top;
        // In a full block the surface sits at its top plus whatever water the block above holds.
        // Only one block above is checked.
        if (here >= 1) top = by + 1 + env.waterHeight(bx, by + 1, bz);
        else if (here > 0) top = by + here;
        else {
            // No water in this block: the surface may still lie in the block below.
            double below = env.waterHeight(bx, by - 1, bz);
            // With no water here or below, the cell is taken as dry whatever the swell.
            if (below <= 0) return 0;
            top = by - 1 + below;
        }
        // At p.y 64.5 in a half-filled block 64, top is 64.5 and bottom is 64, giving 0.5; a
        // surface offset of 0.2 raises this to 0.7.
        return Mth.clamp(top + surface - bottom, 0, 1);
    }

    /** How much more the water damps heave on a hull under way. */
    private static final double UNDER_WAY_HEAVE_DAMPING = 1.5;
    /** How much more the swells buffet a hull under way than one lying still. */
    private static final double UNDER_WAY_SWELL = 0.25;
    /** How much of the striker's push the ram passes into the struck hull. */
    private static final double RAM_TRANSFER = 0.8;
    /**
     * The roll a hull settles toward at full speed and full turn rate.
     */
    private static final double TURN_HEEL = Math.toRadians(6);

    /** When a ship rams another, the struck hull takes a mass-weighted share of the rammer's horizontal velocity. */
    public static void ram(ShipStructure rammer, Vec3 rammerVelocity, ShipStructure struck, ShipMotion struckMotion) {
        Vec3 horizontal = new Vec3(rammerVelocity.x, 0, rammerVelocity.z);
        // A 300-mass rammer hitting a 100-mass hull gives 0.75, and after RAM_TRANSFER, 0.6 of the
        // rammer's horizontal velocity is passed on.
        double transfer = rammer.mass() / (rammer.mass() + struck.mass());
        // The push is added to the struck hull's current velocity; the rammer's own motion is not
        // changed here.
        struckMotion.velocity = struckMotion.velocity.add(horizontal.scale(transfer * RAM_TRANSFER));
    }
}
