/*
 * Each client tick, spawns wake particles for every ship that moved far enough horizontally since
 * the previous tick. tick keeps the last position per ship, churn refreshes the cached list of
 * submerged hulls every few ticks and splits the particle budget between them, and churnOff places
 * bow spray, side foam and a stern trail on the sea surface found below each bow. Both caches are
 * weak maps keyed by ship, and the first tick a ship is seen only records its position.
 */
package com.zenderio.client.ship;

import com.zenderio.ship.ModParticles;
import com.zenderio.ship.PirateShip;
import com.zenderio.ship.ShipCollision;
import com.zenderio.ship.ShipHulls;
import com.zenderio.ship.ShipPose;
import com.zenderio.ship.ShipStructure;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns the wake of moving ships on the client: spray and foam at the bow,
 * foam along the sides of each submerged hull, and foam and bubbles astern.
 * Positions are worked out in ship space and turned into world space through
 * the ship's pose.
 */
public final class ShipWake {
	/**
	 * Speed is horizontal blocks per tick; each PER_SPEED rate turns it into an expected number of
	 * groups, e.g. speed 0.3 with one hull gives 9 spray groups.
	 */
	private static final double MIN_SPEED = 0.05;
	private static final double SPRAY_PER_SPEED = 30;
	private static final double FOAM_PER_SPEED = 40;
	private static final double TRAIL_PER_SPEED = 30;
	private static final double FOAM_LIFT = 0.12;
	/**
	 * Hulls are found again once the cached list is this many game ticks old, since which points
	 * are submerged depends on the current pose.
	 */
	private static final int REMEASURE_TICKS = 10;

	private record Measured(List<ShipHulls.Hull> hulls, long tick) {
	}

	private static final Map<PirateShip, Vec3> LAST_POSITION = new WeakHashMap<>();
	private static final Map<PirateShip, Measured> HULLS = new WeakHashMap<>();
	private static long particles;

	private ShipWake() {
	}

	/** Number of wake particle groups spawned so far. */
	public static long particles() {
		return particles;
	}

	public static void tick(Minecraft client) {
		ClientLevel level = client.level;
		if (level == null || client.isPaused()) {
			return;
		}
		for (PirateShip ship : ShipCollision.ships(level)) {
			ShipStructure structure = ship.structure();
			Vec3 now = ship.position();
			// put records the new position and returns the old one; it runs before the structure
			// check, so a baseline exists even for a ship without a structure.
			Vec3 last = LAST_POSITION.put(ship, now);
			if (structure == null || last == null) {
				continue;
			}
			// e.g. moving 0.3 east and 0.4 north gives 0.5; vertical motion is ignored.
			double speed = Math.hypot(now.x - last.x, now.z - last.z);
			if (speed < MIN_SPEED) {
				continue;
			}
			churn(level, ship, structure, speed);
		}
	}

	private static void churn(ClientLevel level, PirateShip ship, ShipStructure structure, double speed) {
		ShipPose pose = ship.pose();
		Measured measured = HULLS.get(ship);
		// A ship-space point counts as submerged when its world position lies below a known sea
		// level; NaN means no sea there.
		if (measured == null || level.getGameTime() - measured.tick() >= REMEASURE_TICKS) {
			measured = new Measured(ShipHulls.find(structure, point -> {
				Vec3 world = pose.toWorld(structure, point);
				double sea = ShipCollision.seaLevelAt(level, world);
				return !Double.isNaN(sea) && world.y < sea;
			}), level.getGameTime());
			HULLS.put(ship, measured);
		}
		List<ShipHulls.Hull> hulls = measured.hulls();
		Vec3 heading = pose.heading(structure);
		// Flattened and rescaled to length 1 so wake offsets stay level; starboard is a quarter
		// turn of it, e.g. heading (0,0,1) gives starboard (-1,0,0).
		heading = new Vec3(heading.x, 0, heading.z).normalize();
		Vec3 starboard = new Vec3(-heading.z, 0, heading.x);
		RandomSource random = level.getRandom();
		// With four hulls, side foam and trail each get 0.25 but spray gets sqrt(0.25) = 0.5, so
		// spray per hull drops more slowly; with no hulls the loop spawns nothing.
		double share = 1.0 / Math.max(1, hulls.size());
		for (ShipHulls.Hull hull : hulls) {
			churnOff(level, structure, pose, hull, heading, starboard, speed, Math.sqrt(share), share, random);
		}
	}

	private static void churnOff(ClientLevel level, ShipStructure structure, ShipPose pose,
			ShipHulls.Hull hull, Vec3 heading, Vec3 starboard, double speed, double sprayShare,
			double share, RandomSource random) {
		Vec3 bow = pose.toWorld(structure, ShipHulls.Hull.at(structure, hull.bow(), hull.middle(), 0));
		// This single surface height serves the whole hull, including the dry-land tests below.
		double surface = ShipCollision.seaSurfaceBelow(level, bow);
		if (Double.isNaN(surface)) {
			return; // no sea surface below the bow: no wake
		}
		// Bow spray: thrown sideways off the bow.
		for (int i = count(random, SPRAY_PER_SPEED * speed * sprayShare); i > 0; i--) {
			double side = random.nextBoolean() ? 1 : -1;
			// e.g. a hull of half-width 1 puts spray 0.2 to 0.6 out from the bow.
			Vec3 at = bow.add(starboard.scale(side * (0.2 + random.nextDouble() * Math.min(0.4, hull.halfWidth()))));
			Vec3 out = starboard.scale(side * speed * (0.5 + random.nextDouble() * 0.5)).add(heading.scale(speed * 0.5));
			level.addParticle(ParticleTypes.SPLASH, at.x, surface + 0.1, at.z, out.x, 0.0, out.z);
			// Foam just ahead of the stem, drifting at half the spray's speed.
			Vec3 stem = bow.add(heading.scale(0.3))
					.add(starboard.scale(side * random.nextDouble() * Math.min(0.8, hull.halfWidth() + 0.3)));
			level.addParticle(ModParticles.FOAM, stem.x, surface + FOAM_LIFT, stem.z, out.x * 0.5, 0.0, out.z * 0.5);
			particles++;
		}
		// Side foam: along the hull, widening towards the stern.
		for (int i = count(random, FOAM_PER_SPEED * speed * share); i > 0; i--) {
			double side = random.nextBoolean() ? 1 : -1;
			double along = random.nextDouble();
			double reach = hull.bow() + (hull.stern() - hull.bow()) * along;
			// The offset widens until 40 % of the way aft, then stays at halfWidth + 0.3; e.g.
			// half-width 2 at along 0.2 gives 2 × 0.5 + 0.3 = 1.3.
			double out = hull.halfWidth() * Math.min(1, along * 2.5) + 0.3;
			Vec3 at = pose.toWorld(structure, ShipHulls.Hull.at(structure, reach, hull.middle() + side * out, 0));
			Vec3 drift = starboard.scale(side * speed * 0.15);
			if (ShipCollision.isDryAt(level, new Vec3(at.x, surface, at.z))) {
				continue; // no foam over dry land
			}
			level.addParticle(ModParticles.FOAM, at.x, surface + FOAM_LIFT, at.z, drift.x, 0.0, drift.z);
			// In the front 30 % of the hull, about a third of the points also get splash moving at
			// twice the foam drift.
			if (along < 0.3 && random.nextInt(3) == 0) {
				level.addParticle(ParticleTypes.SPLASH, at.x, surface + 0.1, at.z, drift.x * 2.0, 0.0, drift.z * 2.0);
			}
			particles++;
		}
		// The trail: foam and bubbles just astern, wider than the hull.
		for (int i = count(random, TRAIL_PER_SPEED * speed * share); i > 0; i--) {
			// Spread over 1.6 times the full hull width and placed 0.4 behind the stern;
			// half-width 1 gives ±1.6 around the middle.
			double across = hull.middle() + (random.nextDouble() - 0.5) * hull.halfWidth() * 2 * 1.6;
			Vec3 at = pose.toWorld(structure, ShipHulls.Hull.at(structure, hull.stern() - 0.4, across, 0));
			if (ShipCollision.isDryAt(level, new Vec3(at.x, surface, at.z))) {
				continue;
			}
			level.addParticle(ModParticles.FOAM, at.x, surface + FOAM_LIFT, at.z, 0.0, 0.0, 0.0);
			if (random.nextInt(3) == 0) {
				level.addParticle(ParticleTypes.BUBBLE, at.x, surface - 0.4, at.z, 0.0, 0.02, 0.0);
			}
			particles++;
		}
	}

	/** Rounds {@code mean} up or down at random so that the expected result is {@code mean}. */
	private static int count(RandomSource random, double mean) {
		// e.g. 2.3 gives 3 with chance 0.3 and 2 otherwise; a mean of 0.4 often gives no
		// particles.
		int whole = (int) mean;
		return whole + (random.nextDouble() < mean - whole ? 1 : 0);
	}
}
