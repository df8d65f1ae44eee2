/*
 * Runs on the server at the end of every level tick once init has registered it. Every
 * RECRUIT_EVERY_TICKS ticks, each ship whose horizontal velocity reaches UNDER_WAY pairs free
 * adult dolphins in water near it into ESCORTS until it holds mostEscorts of them; a ship with no
 * escorts in an ocean biome may also spawn fresh dolphins ahead of its bow. escortOf prunes
 * pairings whose ship is removed or whose dolphin is dead, while BowWaveGoal calls release and
 * sets leaveAt. bow places the bow from a reach cached per structure.
 */
package com.zenderio.dolphin;

import com.zenderio.ship.PirateShip;
import com.zenderio.ship.ShipCollision;
import com.zenderio.ship.ShipStructure;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Pairs dolphins with ships that are under way so they can ride the bow wave.
 * Every few seconds a moving ship recruits nearby adult dolphins in the water,
 * up to a number set by its length; over the ocean, new dolphins may also
 * arrive ahead of the bow when none are escorting it.
 */
public final class BowRiders {
	/** Horizontal speed (blocks/tick) from which a ship counts as under way. */
	public static final double UNDER_WAY = 0.1;
	/** Escorts a small ship may have. */
	public static final int SMALL_SHIP_ESCORTS = 2;
	/** Escorts a large ship may have. */
	public static final int LARGE_SHIP_ESCORTS = 3;
	/** Ship length from which a ship counts as large. */
	public static final double LARGE_SHIP = 20;

	/** Escorts a ship may have; grows with the ship. */
	public static int mostEscorts(final PirateShip ship) {
		// The structure is read without a null check, so the ship must have one; e.g. length 20
		// gives 3 and 19.5 gives 2.
		return ship.structure().length() >= LARGE_SHIP ? LARGE_SHIP_ESCORTS : SMALL_SHIP_ESCORTS;
	}

	private static final int RECRUIT_EVERY_TICKS = 40;
	private static final double RECRUIT_RANGE = 40;
	private static final float ARRIVAL_CHANCE = 0.12F;
	private static final int CROWD = 4;
	/**
	 * BowWaveGoal draws a stopped ship's linger time between these two tick counts and releases a
	 * rider farther than LEAVE_RANGE from its ship.
	 */
	static final int MIN_LINGER_TICKS = 60;
	static final int MAX_LINGER_TICKS = 160;
	static final double LEAVE_RANGE = 64;

	/**
	 * Which ship a rider escorts and its slot in the pod. {@code leaveAt} is
	 * the tick at which it leaves a stopped ship, or 0 while none is set.
	 */
	public static final class Escort {
		final PirateShip ship;
		final int slot;
		/**
		 * Set by BowWaveGoal when the ship stops; cleared when it moves again or when recruit
		 * finds this rider still with the same ship.
		 */
		long leaveAt;

		Escort(final PirateShip ship, final int slot) {
			this.ship = ship;
			this.slot = slot;
		}

		public PirateShip ship() {
			return ship;
		}
	}

	/**
	 * Each dolphin escorts at most one ship; weak keys let a dolphin no longer referenced
	 * elsewhere drop out.
	 */
	private static final Map<Dolphin, Escort> ESCORTS = new WeakHashMap<>();
	/**
	 * Filled once per structure object and never recomputed for it.
	 */
	private static final Map<ShipStructure, Double> BOWS = new WeakHashMap<>();

	private BowRiders() {
	}

	public static void init() {
		ServerTickEvents.END_LEVEL_TICK.register(BowRiders::tick);
	}

	/**
	 * How far the foremost part of a structure lies ahead of its centre of
	 * mass, along its forward vector. Cached per structure in {@link #BOWS}.
	 */
	private static double bowReach(final ShipStructure structure) {
		// Projects each part's block centre, taken relative to the centre of mass, onto the
		// forward vector and keeps the largest; e.g. parts at 3.5 and -2.5 give 3.5, and starting
		// from 0 means nothing ahead gives 0.
		Vec3 forward = structure.forwardVector();
		Vec3 middle = structure.centerOfMass();
		double reach = 0;
		for (ShipStructure.Part part : structure.parts()) {
			reach = Math.max(reach, Vec3.atCenterOf(part.pos()).subtract(middle).dot(forward));
		}
		return reach;
	}

	public static @Nullable Escort escortOf(final Dolphin dolphin) {
		Escort escort = ESCORTS.get(dolphin);
		// Stale pairings are removed here on lookup rather than when the ship or dolphin goes.
		if (escort != null && (escort.ship.isRemoved() || !dolphin.isAlive())) {
			ESCORTS.remove(dolphin);
			return null;
		}
		return escort;
	}

	/** Breaks a pairing. */
	static void release(final Dolphin dolphin) {
		ESCORTS.remove(dolphin);
	}

	public static double speed(final PirateShip ship) {
		// In blocks per tick; 0 when the ship has no motion.
		return ship.motion() == null ? 0 : ship.motion().velocity.horizontalDistance();
	}

	/** The world point at the ship's bow, level with the ship's position. */
	public static Vec3 bow(final PirateShip ship) {
		ShipStructure structure = ship.structure();
		double reach = BOWS.computeIfAbsent(structure, BowRiders::bowReach);
		Vec3 heading = ship.pose().heading(structure);
		return ship.position().add(heading.x * reach, 0, heading.z * reach);
	}

	private static void tick(final ServerLevel level) {
		if (level.getGameTime() % RECRUIT_EVERY_TICKS != 0) {
			return;
		}
		for (PirateShip ship : ShipCollision.ships(level)) {
			if (ship.structure() == null || speed(ship) < UNDER_WAY) {
				continue;
			}
			recruit(level, ship);
		}
	}

	public static void recruit(final ServerLevel level, final PirateShip ship) {
		// A one-block box at the ship's block grown by 40 each way, so 81 blocks across.
		List<Dolphin> nearby = level.getEntitiesOfClass(
				Dolphin.class, new AABB(ship.blockPosition()).inflate(RECRUIT_RANGE));
		int escorts = 0;
		// Counts this ship's riders by scanning every pairing, including stale ones not yet
		// pruned.
		for (Escort escort : ESCORTS.values()) {
			escorts += escort.ship == ship ? 1 : 0;
		}
		int most = mostEscorts(ship);
		for (Dolphin dolphin : nearby) {
			// Returning here at the limit also skips the arrival step.
			if (escorts >= most) {
				return;
			}
			Escort current = escortOf(dolphin);
			// Dolphins riding another ship are left alone; escortOf prunes stale pairings first.
			if (current == null && dolphin.isInWater() && !dolphin.isBaby()) {
				// The lowest slot no rider of this ship holds, as a rider let go may leave a gap.
				int slot = IntStream.iterate(0, i -> i + 1).filter(i -> ESCORTS.values().stream()
						.noneMatch(escort -> escort.ship == ship && escort.slot == i)).findFirst().getAsInt();
				ESCORTS.put(dolphin, new Escort(ship, slot));
				escorts++;
			} else if (current != null && current.ship == ship) {
				current.leaveAt = 0; // already riding this ship: it stays
			}
		}
		RandomSource random = level.getRandom();
		if (escorts == 0 && nearby.size() < CROWD && random.nextFloat() < ARRIVAL_CHANCE
				&& level.getBiome(ship.blockPosition()).is(BiomeTags.IS_OCEAN)) {
			arrive(level, ship, random);
		}
	}

	private static void arrive(final ServerLevel level, final PirateShip ship, final RandomSource random) {
		Vec3 heading = ship.pose().heading(ship.structure());
		double side = random.nextBoolean() ? 1 : -1;
		// Spawn centre 24 blocks ahead of the bow and 10 to starboard or port; e.g. heading
		// (1,0,0) and side 1 gives bow + (24, 0, 10).
		Vec3 at = bow(ship).add(heading.scale(24)).add(-heading.z * side * 10, 0, heading.x * side * 10);
		// Large ships draw one to three dolphins, small ones one or two.
		int count = ship.structure().length() >= LARGE_SHIP
				? 1 + random.nextInt(3)
				: random.nextFloat() < 0.25F ? 2 : 1;
		for (int i = 0; i < count; i++) {
			BlockPos pos = BlockPos.containing(
					at.x + random.nextInt(5) - 2, 0, at.z + random.nextInt(5) - 2);
			// The heightmap gives the height just above the topmost motion-blocking block, so
			// surface - 2 is one block under that top block.
			int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
			BlockPos spot = new BlockPos(pos.getX(), surface - 2, pos.getZ());
			// Spawn only where the spot and the block below it are both water.
			if (!level.getFluidState(spot).is(FluidTags.WATER)
					|| !level.getFluidState(spot.below()).is(FluidTags.WATER)) {
				continue;
			}
			Dolphin dolphin = EntityTypes.DOLPHIN.create(level, EntitySpawnReason.NATURAL);
			if (dolphin == null) {
				continue;
			}
			// Yaw atan2(-x, z) in degrees faces along the heading, e.g. heading (0,0,1) gives 0.
			dolphin.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
					(float) Math.toDegrees(Math.atan2(-heading.x, heading.z)), 0);
			level.addFreshEntity(dolphin);
			// Slots follow spawn order 0, 1, 2, because arrival only runs when the ship has no
			// riders.
			ESCORTS.put(dolphin, new Escort(ship, i));
		}
	}
}
