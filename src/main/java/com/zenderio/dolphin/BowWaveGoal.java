/*
 * Stays active while BowRiders holds a live pairing for the dolphin and runs every tick, claiming
 * MOVE and JUMP. Each tick it re-reads the pairing, releases the dolphin when it is beyond
 * LEAVE_RANGE or has lingered past leaveAt at a stopped ship, picks a target from the bow, heading
 * and slot, puts it DEPTH below the sea surface, and sets the dolphin's velocity directly instead
 * of using navigation.
 */
package com.zenderio.dolphin;

import com.zenderio.ship.PirateShip;
import com.zenderio.ship.ShipCollision;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps an escorting dolphin at the bow of its ship. The dolphin is carried on
 * the ship's horizontal velocity plus a pull towards its target just below the
 * sea surface. Under way the target is the dolphin's slot ahead of the bow,
 * with a gentle weave and an occasional leap; when the ship is stopped the
 * dolphin circles ahead of the bow until it leaves after a while.
 */
public class BowWaveGoal extends Goal {
	/**
	 * Ride offsets from the bow: x across (positive = starboard), y along
	 * (positive = forward). The first two straddle the bow; the third runs
	 * further ahead on the centre line.
	 */
	private static final double[][] SLOTS = {{-1.6, 1.8}, {1.6, 1.3}, {0.0, 3.6}};
	/** How far ahead of the bow a rider must be before it may leap. */
	private static final double LEAP_CLEARANCE = 1.0;
	private static final double DEPTH = 0.2;
	private static final double MAX_SPEED = 1.1;
	/**
	 * Each tick the steered velocity closes a quarter of the gap to the target on top of the
	 * ship's velocity, capped at MAX_SPEED.
	 */
	private static final double CATCH_UP = 0.25;
	/**
	 * An eligible tick leaps with chance 1 in 70, setting upward speed LEAP.
	 */
	private static final int LEAP_CHANCE = 70;
	private static final double LEAP = 0.55;

	private final Dolphin dolphin;

	public BowWaveGoal(final Dolphin dolphin) {
		this.dolphin = dolphin;
		setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
	}

	@Override
	public boolean canUse() {
		return BowRiders.escortOf(dolphin) != null;
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	@Override
	public void stop() {
		// Clears the navigator's path when the goal ends.
		dolphin.getNavigation().stop();
	}

	@Override
	public void tick() {
		BowRiders.Escort escort = BowRiders.escortOf(dolphin);
		if (escort == null) {
			return;
		}
		PirateShip ship = escort.ship();
		long now = dolphin.level().getGameTime();
		// Squared distances avoid a square root: 64 blocks compares as 4096.
		if (dolphin.distanceToSqr(ship) > BowRiders.LEAVE_RANGE * BowRiders.LEAVE_RANGE) {
			BowRiders.release(dolphin);
			return;
		}
		double speed = BowRiders.speed(ship);
		boolean underWay = speed >= BowRiders.UNDER_WAY;
		// Moving clears any pending leave time; the first stopped tick draws one 60 to 160 ticks
		// ahead, and reaching it releases the dolphin.
		if (underWay) {
			escort.leaveAt = 0;
		} else if (escort.leaveAt == 0) {
			escort.leaveAt = now + Mth.nextInt(dolphin.getRandom(), BowRiders.MIN_LINGER_TICKS,
					BowRiders.MAX_LINGER_TICKS);
		} else if (now >= escort.leaveAt) {
			BowRiders.release(dolphin);
			return;
		}
		Vec3 heading = ship.pose().heading(ship.structure());
		Vec3 starboard = new Vec3(-heading.z, 0, heading.x);
		Vec3 bow = BowRiders.bow(ship);
		Vec3 target;
		if (underWay) {
			// Slots past the table wrap, e.g. slot 4 uses slot 1.
			double[] slot = SLOTS[escort.slot % SLOTS.length];
			// Up to 0.4 blocks sideways with a period of about 42 ticks; the id offset keeps
			// riders out of step.
			double weave = Math.sin((now + dolphin.getId() * 7) * 0.15) * 0.4;
			target = bow.add(starboard.scale(slot[0] + weave)).add(heading.scale(slot[1]));
		} else {
			// Stopped: circle a point just ahead of the bow.
			double angle = (now + dolphin.getId() * 40) * 0.04;
			// Radius 4 around the point 3 blocks ahead, one turn about every 157 ticks.
			target = bow.add(heading.scale(3.0)).add(Math.cos(angle) * 4.0, 0, Math.sin(angle) * 4.0);
		}
		double surface = ShipCollision.seaSurfaceBelow(dolphin.level(), target);
		if (!Double.isNaN(surface)) {
			target = new Vec3(target.x, surface - DEPTH, target.z);
		}
		Vec3 shipVelocity = ship.motion() == null ? Vec3.ZERO : ship.motion().velocity;
		// e.g. a target 4 blocks off adds 1 block per tick toward it before the cap.
		Vec3 desired = new Vec3(shipVelocity.x, 0, shipVelocity.z)
				.add(target.subtract(dolphin.position()).scale(CATCH_UP));
		if (desired.length() > MAX_SPEED) {
			desired = desired.normalize().scale(MAX_SPEED);
		}
		if (!dolphin.isInWater()) {
			// Out of the water: steer horizontally only and let gravity act.
			dolphin.setDeltaMovement(desired.x, dolphin.getDeltaMovement().y, desired.z);
			return;
		}
		// Moves halfway from the current to the desired velocity each tick, smoothing turns.
		Vec3 velocity = dolphin.getDeltaMovement().lerp(desired, 0.5);
		boolean nearSurface = !Double.isNaN(surface) && dolphin.getY() > surface - 1.0;
		boolean clearAhead = dolphin.position().subtract(bow).dot(heading) > LEAP_CLEARANCE;
		if (underWay && speed > 0.2 && nearSurface && clearAhead && dolphin.getRandom().nextInt(LEAP_CHANCE) == 0) {
			velocity = new Vec3(velocity.x, LEAP, velocity.z);
		}
		dolphin.setDeltaMovement(velocity);
		// Below 0.01 squared horizontal speed the facing is kept; minus 90 turns the angle from +x
		// into yaw measured from +z.
		if (velocity.horizontalDistanceSqr() > 0.0001) {
			// Face the direction of travel (radians to degrees).
			float yaw = (float) (Mth.atan2(velocity.z, velocity.x) * 57.2957763671875) - 90.0F;
			dolphin.setYRot(yaw);
			dolphin.setYBodyRot(yaw);
			dolphin.setYHeadRot(yaw);
		}
	}
}
