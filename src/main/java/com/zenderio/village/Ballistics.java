/*
 * Searches launch angles for a projectile to reach a target, simulating its flight tick by tick.
 * aim sweeps from -30° to 45° in 1° steps using heightAt. At the first step that reaches the
 * target height, it bisects between that step and the last one that fell short. It then turns the
 * angle into a unit direction toward the target and a flight time from ticksTo.
 */
package com.zenderio.village;

import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Numeric projectile aiming with per-tick gravity and drag. */
public final class Ballistics {

	private static final double MIN_ANGLE = Math.toRadians(-30.0);
	private static final double MAX_ANGLE = Math.toRadians(45.0);
	private static final double ANGLE_STEP = Math.toRadians(1.0);
	/**
	 * Caps the simulation at 400 ticks, and heightAt treats a shot still short of the range by
	 * then as never arriving.
	 */
	private static final int MAX_TICKS = 400;

	public record Solution(Vec3 direction, int ticks) {}

	private Ballistics() {
	}

	/** Finds the lowest launch angle whose trajectory reaches the target's height at its horizontal distance, or null if none within the angle limits. */
	public static @Nullable Solution aim(Vec3 from, Vec3 to, double speed) {
		double dx = to.x - from.x;
		double dz = to.z - from.z;
		double range = Math.sqrt(dx * dx + dz * dz);
		double rise = to.y - from.y;
		double lowSafe = MIN_ANGLE;
		for (double angle = MIN_ANGLE; angle <= MAX_ANGLE; angle += ANGLE_STEP) {
			if (heightAt(angle, speed, range) >= rise) {
				double high = angle;
				// Twenty halvings shrink the 1° bracket to about a millionth of a degree, and high
				// always stays on the side that reaches the target.
				for (int i = 0; i < 20; i++) {
					double mid = (lowSafe + high) / 2.0;
					if (heightAt(mid, speed, range) >= rise) {
						high = mid;
					} else {
						lowSafe = mid;
					}
				}
				double horizontal = Math.cos(high);
				Vec3 direction = range < 1e-6
						? new Vec3(0.0, 1.0, 0.0)
						: new Vec3(dx / range * horizontal, Math.sin(high), dz / range * horizontal);
				return new Solution(direction, ticksTo(high, speed, range));
			}
			// Records this angle as the latest one that falls short, which gives the bisection its
			// lower bound.
			lowSafe = angle;
		}
		return null;
	}

	/** Height of the trajectory at the given horizontal range, simulated tick by tick with gravity and drag. */
	static double heightAt(double angle, double speed, double range) {
		double vx = Math.cos(angle) * speed;
		double vy = Math.sin(angle) * speed;
		double y = 0.0;
		double x = 0.0;
		for (int i = 0; i < MAX_TICKS; i++) {
			// Gravity is applied before moving and drag after. With angle 0, speed 1 and range
			// 0.5, the first step goes to x 1, y -0.05, and the interpolation returns -0.025.
			vy -= 0.05;
			double nextX = x + vx;
			double nextY = y + vy;
			if (nextX >= range) {
				return y + (nextY - y) * (range - x) / (nextX - x);
			}
			x = nextX;
			y = nextY;
			vx *= 0.99;
			vy *= 0.99;
		}
		return Double.NEGATIVE_INFINITY;
	}

	/** Ticks until the projectile covers the horizontal range. */
	private static int ticksTo(double angle, double speed, double range) {
		double vx = Math.cos(angle) * speed;
		double x = 0.0;
		for (int tick = 1; tick < MAX_TICKS; tick++) {
			x += vx;
			if (x >= range) {
				return tick;
			}
			vx *= 0.99;
		}
		return MAX_TICKS;
	}

}
