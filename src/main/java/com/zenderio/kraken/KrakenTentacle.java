/*
 * A kraken tentacle entity that belongs to one ship, found by the ship's entity id, and runs as a
 * state machine keyed on a synced action byte and a local tick counter. The server advances the
 * machine in serverTick and changes action through act(), which zeroes actionTicks; the client
 * zeroes its own counter whenever ACTION or TARGET arrives, so both sides time each action from
 * zero. The shape is rebuilt from the ship's pose on every call. frame() gives the anchor basis
 * and tip() the tip for the current action and time. reachingTo() or coiled() builds the point
 * curve, and keepClearOfHer() pushes that curve out of cached hull outlines. The entity's position
 * follows the tip, its hit box wraps the tip end, a seized victim rides it as a passenger, and
 * nothing is written to save data.
 */
package com.zenderio.kraken;

import com.zenderio.ship.ModShips;
import com.zenderio.ship.PirateShip;
import com.zenderio.ship.ShipCollision;
import com.zenderio.ship.ShipMotion;
import com.zenderio.ship.ShipPose;
import com.zenderio.ship.ShipStructure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * One tentacle of the kraken. It rises beside a ship, grips and slams her,
 * seizes and hauls sailors, wraps round her hull, and sinks away when cut.
 */
public class KrakenTentacle extends Entity {

	/**
	 * Starting value of the health field. That field only changes in hurtServer, so it is tracked
	 * on the server side.
	 */
	public static final float MAX_HEALTH = 60.0F;
	/** Damage taken while holding someone that makes it let go. */
	public static final float RELEASE_DAMAGE = 8.0F;

	/** Segments of the shaft from the water to the tip. */
	public static final int SEGMENTS = 18;

	/** Segments from the head down to the water. */
	public static final int ROOT_SEGMENTS = 8;
	/** Width where it leaves the head. */
	private static final float ROOT_RADIUS = 1.2F;
	/** Width at the water. */
	private static final float BASE_RADIUS = 0.85F;
	/** Width at the tip. */
	private static final float TIP_RADIUS = 0.22F;
	/** How high the idle crown stands above the deck, scaled by ship length. */
	private static final double LOWEST_TOWER = 6.0;
	/**
	 * The crown height is clamp(length * 0.35, 6, 12). A 20-block ship gets 7, a 40-block ship
	 * gets 14 capped to 12, and a 10-block ship gets 3.5 raised to 6.
	 */
	private static final double HIGHEST_TOWER = 12.0;
	private static final double TOWER_PER_LENGTH = 0.35;

	/**
	 * tip() and serverTick() both time the actions with these constants, so the animation and the
	 * logic stay in step.
	 */
	public static final int RISE_TICKS = 40;
	/**
	 * Gripping takes 20 ticks to reach the target, holds until tick 140, then returns to the crown
	 * by GRIP_TICKS (160).
	 */
	private static final int GRIP_REACH = 20;
	public static final int GRIP_TICKS = 160;
	/**
	 * Slam timing: wind up to tick 24, strike with accelerating speed until the impact at 30, rest
	 * on the deck until 50, and be back at the crown by 70.
	 */
	private static final int SLAM_WINDUP = 24;
	public static final int SLAM_IMPACT = 30;
	private static final int SLAM_REST = 50;
	public static final int SLAM_TICKS = 70;
	public static final int SEIZE_TICKS = 15;
	/**
	 * Haul timing: lift until tick 30, hold aloft until 110, throw until the impact at 122, and
	 * finish at 200, or at 126 when the destination is on deck.
	 */
	private static final int HAUL_LIFT = 30;
	public static final int HAUL_ALOFT = 110;
	public static final int HAUL_IMPACT = 122;
	public static final int HAUL_TICKS = 200;
	private static final double ALOFT = 3.0;
	private static final double HELD_AT = 0.6;
	private static final float DASHED_DAMAGE = 6.0F;
	public static final int WITHDRAW_TICKS = 100;
	/**
	 * A severed curve starts with 35% of its points already dropped, and withdrawn() grows that
	 * share to 1 over WITHDRAW_TICKS.
	 */
	private static final double CUT_OFF = 0.35;
	private static final double GRIP_PULL = 0.4;
	private static final double GRIP_HOLD = 0.85;
	/**
	 * Largest distance between the tip and the victim's grip point (60% up its box) at which
	 * seize() still grabs.
	 */
	private static final double SEIZE_REACH = 2.5;
	private static final double SLAM_RADIUS = 1.6;
	/**
	 * The slam breaks at most this many candidate blocks, nearest to the strike point first.
	 */
	private static final int SLAM_MAX_BLOCKS = 7;
	private static final float SLAM_DAMAGE = 8.0F;
	private static final float SLAM_MAX_RESISTANCE = 3.0F;
	private static final float SQUEEZE_DAMAGE = 1.5F;
	private static final int SQUEEZE_EVERY = 30;

	/** What a tentacle can be doing. */
	public enum Action {
		/** Waiting below the surface. */
		DORMANT,
		/** Coming up out of the water. */
		RISING,
		/** Swaying above the deck between attacks. */
		IDLE,
		/** Holding the ship and dragging at her. */
		GRIPPING,
		/** Rearing up and smashing down onto the deck. */
		SLAMMING,
		/** Reaching for an entity to grab. */
		SEIZING,
		/** Holding an entity aloft before dashing it down. */
		HAULING,
		/** Wrapped round the hull. */
		COILING,
		/** Cut off and withdrawing. */
		SEVERED,
		/** Withdrawing into the sea. */
		SINKING
	}

	/**
	 * Entity id of the ship, -1 until set. ship() looks it up on every call instead of holding a
	 * reference.
	 */
	private static final EntityDataAccessor<Integer> SHIP =
			SynchedEntityData.defineId(KrakenTentacle.class, EntityDataSerializers.INT);
	/** The anchor, in ship coordinates. */
	private static final EntityDataAccessor<Vector3fc> BASE =
			SynchedEntityData.defineId(KrakenTentacle.class, EntityDataSerializers.VECTOR3);
	/** Sea height. */
	private static final EntityDataAccessor<Float> SEA =
			SynchedEntityData.defineId(KrakenTentacle.class, EntityDataSerializers.FLOAT);
	/** Height of the kraken's head. */
	private static final EntityDataAccessor<Float> HEAD_Y =
			SynchedEntityData.defineId(KrakenTentacle.class, EntityDataSerializers.FLOAT);
	/**
	 * Action ordinal stored as a byte. Reordering the Action enum changes what every synced value
	 * means.
	 */
	private static final EntityDataAccessor<Byte> ACTION =
			SynchedEntityData.defineId(KrakenTentacle.class, EntityDataSerializers.BYTE);
	/** Ship-space point the current action aims at. */
	private static final EntityDataAccessor<Vector3fc> TARGET =
			SynchedEntityData.defineId(KrakenTentacle.class, EntityDataSerializers.VECTOR3);
	/** Id of whoever is being seized or held. */
	private static final EntityDataAccessor<Integer> VICTIM =
			SynchedEntityData.defineId(KrakenTentacle.class, EntityDataSerializers.INT);
	/** Ship-space point where a hauled victim is dashed down. */
	private static final EntityDataAccessor<Vector3fc> DESTINATION =
			SynchedEntityData.defineId(KrakenTentacle.class, EntityDataSerializers.VECTOR3);
	/** Each tentacle's own offset, so they wave out of sync. */
	private static final EntityDataAccessor<Float> PHASE =
			SynchedEntityData.defineId(KrakenTentacle.class, EntityDataSerializers.FLOAT);

	/** Ticks spent in the current action. */
	private int actionTicks;
	/**
	 * Only hurtServer lowers this, and it can go below zero before sever() runs.
	 */
	private float health = MAX_HEALTH;
	/** Damage taken while holding someone. */
	private float grabDamage;
	/** The last player to strike it while idle. Not saved. */
	private @Nullable Player provoker;
	/** Ticks until the next thing. */
	private int waiting;
	/**
	 * Stays false while the Entity superclass constructor runs, because field initialisers only
	 * take effect after super returns. makeBoundingBox therefore builds a unit box until the
	 * constructor body sets this flag.
	 */
	private boolean shaped;
	/** Game time of the last tick, so {@link #keepUp()} ticks at most once per game tick. */
	private long lastTicked = -1;
	/** Ticks left of the hurt flash. */
	public int hurtFlash;

	/**
	 * Constructor used by the entity type. It is also the one a client-side copy is built with,
	 * and it leaves the synced values at their defaults.
	 */
	public KrakenTentacle(EntityType<? extends KrakenTentacle> type, Level level) {
		super(type, level);
		this.noPhysics = true;
		this.shaped = true;
	}

	/**
	 * Server spawn constructor. wakeIn is the number of DORMANT ticks before rising, and phase
	 * offsets this tentacle's waves from its siblings.
	 */
	public KrakenTentacle(
			Level level, PirateShip ship, Vec3 base, double seaY, double headY, int wakeIn, float phase) {
		this(ModKraken.TENTACLE, level);
		entityData.set(SHIP, ship.getId());
		entityData.set(BASE, new Vector3f((float) base.x, (float) base.y, (float) base.z));
		entityData.set(SEA, (float) seaY);
		entityData.set(HEAD_Y, (float) headY);
		entityData.set(PHASE, phase);
		this.waiting = wakeIn;
		// Start out of sight below the surface.
		this.setPos(ship.pose().toWorld(ship.structure(), base)
				.with(Direction.Axis.Y, seaY - 8.0));
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		// -1 for SHIP and VICTIM means none. A fresh tentacle is DORMANT with zero vectors.
		builder.define(SHIP, -1);
		builder.define(BASE, new Vector3f());
		builder.define(SEA, 0F);
		builder.define(HEAD_Y, 0F);
		builder.define(ACTION, (byte) Action.DORMANT.ordinal());
		builder.define(TARGET, new Vector3f());
		builder.define(VICTIM, -1);
		builder.define(DESTINATION, new Vector3f());
		builder.define(PHASE, 0F);
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
		super.onSyncedDataUpdated(key);
		// Mirrors the zeroing done in act(), so a client restarts its animation clock on the same
		// tick the server changed action or target.
		if (ACTION.equals(key) || TARGET.equals(key)) actionTicks = 0;
	}

	/** What the tentacle is doing. */
	public Action action() {
		// Decodes the synced byte back to the enum by ordinal.
		return Action.values()[entityData.get(ACTION)];
	}

	/** How many ticks into the current action we are. */
	public int actionTicks() {
		return actionTicks;
	}

	public float health() {
		// Reports 0 once removed or severed, even though the field may still hold a positive
		// value.
		return isRemoved() || action() == Action.SEVERED ? 0F : health;
	}

	public boolean isSevered() {
		// True as soon as health reaches zero, even if the action has not yet been switched to
		// SEVERED.
		return action() == Action.SEVERED || health <= 0F;
	}

	public boolean isReady() {
		// After idle(), waiting holds 30 to 89 ticks and the IDLE branch counts it down each
		// server tick. Provocation sets it to 0 so the tentacle is ready at once.
		return action() == Action.IDLE && waiting <= 0;
	}

	/**
	 * Returns the provoker, if still a valid target, and forgets it.
	 */
	public @Nullable Player takeProvoker() {
		// The stored provoker is always cleared, even when it is returned as null because it died
		// or became a spectator.
		var struck = provoker;
		provoker = null;
		return struck != null && struck.isAlive() && !struck.isSpectator() ? struck : null;
	}

	/** Has anyone struck it since the provoker was last taken? */
	public boolean isProvoked() {
		return provoker != null;
	}

	/**
	 * COILING is not counted, so a tentacle wrapped round the hull is not reported as attacking.
	 */
	public boolean isAttacking() {
		var action = action();
		return action == Action.GRIPPING
				|| action == Action.SLAMMING
				|| action == Action.SEIZING
				|| action == Action.HAULING;
	}

	public @Nullable PirateShip ship() {
		// Null when the id is unknown, the entity is not a PirateShip, or it has no structure yet.
		// Callers treat null as "ship not known".
		return level().getEntity(entityData.get(SHIP)) instanceof PirateShip ship
				&& ship.structure() != null ? ship : null;
	}

	public Vec3 base() {
		var b = entityData.get(BASE);
		return new Vec3(b.x(), b.y(), b.z());
	}

	private Vec3 destination() {
		var d = entityData.get(DESTINATION);
		return new Vec3(d.x(), d.y(), d.z());
	}

	private Vec3 target() {
		var t = entityData.get(TARGET);
		return new Vec3(t.x(), t.y(), t.z());
	}

	/**
	 * All state changes go through here. It writes the action, then the ship-space target, and
	 * restarts the action clock.
	 */
	private void act(Action action, Vec3 target) {
		entityData.set(ACTION, (byte) action.ordinal());
		entityData.set(TARGET, new Vector3f((float) target.x, (float) target.y, (float) target.z));
		actionTicks = 0;
	}

	private void act(Action action) {
		// Keeps the previous target. RISING, for example, leaves whatever target was last set.
		act(action, target());
	}

	/**
	 * The tentacle from head to tip, in world space. {@code null} until we
	 * know which ship we belong to.
	 */
	public @Nullable Vec3[] curve(float partialTicks) {
		var ship = ship();
		// Before the ship's id resolves there is nothing to anchor to, so callers get null and
		// skip drawing.
		if (ship == null) return null;
		var structure = ship.structure();
		// Clients use the pose interpolated between ticks so the curve moves smoothly. The server
		// uses the current pose.
		var pose = level().isClientSide() ? ship.pose(partialTicks) : ship.pose();
		var frame = frame(structure, pose);

		// A coiled tentacle follows the hull slice instead of reaching toward a tip.
		if (action() == Action.COILING) return coiled(structure, pose, frame, partialTicks);

		var tip = tip(structure, pose, frame, actionTicks + partialTicks);
		return reachingTo(structure, pose, frame, tip, partialTicks);
	}

	/** The curve from the head, down into the water and up to the tip. */
	private Vec3[] reachingTo(
			ShipStructure structure, ShipPose pose, Frame frame, Vec3 tip, float partialTicks) {
		// While hauling, the shaft ends at the start of the hug round the victim, and the hug
		// points are appended after it.
		boolean hugging = action() == Action.HAULING;
		Vec3 grip = hugging ? grip(tip, partialTicks) : null;
		// While hauling, the reach ends where the hug starts.
		Vec3 end = hugging ? coilStart(grip, frame.outward) : tip;

		// The shaft: a cubic curve from below the water to the end.
		double lift = Math.max(1.5, (end.y - frame.base.y) * 0.8);
		Vec3 a0 = frame.base.add(0, -2, 0);
		Vec3 a1 = frame.base.add(0, lift, 0);
		// Normally the third control point sits 1 block outward and 3 up, so the shaft arches over
		// the rail and comes down onto its end. While hugging it sits 1.2 outward and 2.5 down, so
		// the shaft comes up to the victim from below.
		Vec3 a2 = hugging
				? end.add(frame.outward.scale(1.2)).add(0, -2.5, 0)
				: end.add(frame.outward.scale(1.0)).add(0, 3, 0);
		// The root: a quadratic curve from the head down to the shaft.
		Vec3 head = Kraken.head(structure, pose, entityData.get(HEAD_Y));
		Vec3 out = new Vec3(frame.base.x - head.x, 0, frame.base.z - head.z);
		// Falls back to the outward direction when the base lies straight above or below the head,
		// where the horizontal offset has no direction.
		out = out.lengthSqr() < 1.0E-6 ? frame.outward : out.normalize();
		Vec3 b0 = head.add(out.scale(1.3)).add(0, 2, 0);
		// b1 sits at b0's height above a0, so the root runs level away from the head before
		// dropping to the shaft.
		Vec3 b1 = new Vec3(a0.x, b0.y, a0.z);

		// 8 root points plus 19 shaft points makes 27. Hauling adds COIL (14) more, making 41;
		// coil() fills those later.
		var points = new Vec3[ROOT_SEGMENTS + (SEGMENTS + 1) + (hugging ? COIL : 0)];
		// Stops before t = 1 because the shaft's first point, a0, is the root's last.
		for (int i = 0; i < ROOT_SEGMENTS; i++) {
			double t = i / (double) ROOT_SEGMENTS;
			double u = 1 - t;
			points[i] = b0.scale(u * u)
					.add(b1.scale(2 * u * t))
					.add(a0.scale(t * t));
		}
		// Game time plus partial ticks keeps the waves continuous between ticks.
		double gt = level().getGameTime() + partialTicks;
		float phase = entityData.get(PHASE);
		for (int i = 0; i <= SEGMENTS; i++) {
			double t = i / (double) SEGMENTS;
			double u = 1 - t;
			var rest = a0.scale(u * u * u)
					.add(a1.scale(3 * u * u * t))
					.add(a2.scale(3 * u * t * t))
					.add(end.scale(t * t * t));
			// The writhing wave, strongest mid-shaft and still at both ends.
			double live = Math.sin(Math.PI * t);
			points[ROOT_SEGMENTS + i] = rest
					.add(frame.along.scale(Math.sin(gt * 0.12 - t * 5 + phase) * WRITHE * live))
					.add(frame.outward.scale(Math.sin(gt * 0.09 - t * 4 + phase * 1.3) * WRITHE * 0.6 * live))
					.add(0, Math.sin(gt * 0.10 - t * 3 + phase * 0.7) * WRITHE * 0.3 * live, 0);
		}
		// Runs after the waves are added, so the displaced points are kept out of the hull.
		keepClearOfHer(points, structure, pose);

		if (hugging) coil(points, grip, frame.outward);

		// Withdrawing: drop the tip end of the curve.
		double fade = withdrawn(actionTicks + partialTicks);
		if (fade > 0) {
			int keep = Math.max(2, (int) Math.round((points.length - 1) * (1 - fade)) + 1);
			points = Arrays.copyOf(points, keep);
		}
		return points;
	}

	/** How far along the shaft the push out of the ship is at full strength. */
	private static final double CLEAR_UP_TO = 0.85;
	/** ...and where it has faded out. */
	private static final double CLEAR_FADES_BY = 0.95;
	/** From how far along the shaft it is lifted over the ship instead of pushed out sideways. */
	private static final double LIFTED_FROM = 0.4;

	/**
	 * Keeps the shaft out of the ship's blocks: the lower part is pushed out past
	 * her side, the upper part is lifted over whatever stands on her.
	 */
	private void keepClearOfHer(Vec3[] points, ShipStructure structure, ShipPose pose) {
		// The outline is cached per structure object and built only on first use.
		var outline = outline(structure);
		var forward = structure.forwardVector();
		var lateral = structure.lateralVector();
		// Which side of her middle the tentacle stands on.
		double side = Math.signum(base().dot(lateral) - outline.middle());
		for (int j = 0; j <= SEGMENTS; j++) {
			double fraction = j / (double) SEGMENTS;
			double share = fraction <= CLEAR_UP_TO ? 1
					: 1 - Mth.clamp((fraction - CLEAR_UP_TO) / (CLEAR_FADES_BY - CLEAR_UP_TO), 0, 1);
			// share only falls as fraction rises, so once it reaches zero no later segment needs
			// pushing.
			if (share <= 0) break;
			int seg = ROOT_SEGMENTS + j;
			// Uses the action-aware width, so segments are kept clear by their drawn thickness.
			double r = radius(seg, points.length);
			var shipPos = pose.toShip(structure, points[seg]);
			double lat = shipPos.dot(lateral);

			// From 40% of the way up, segments are lifted over the deck. Below that, they are
			// pushed out past the side.
			if (fraction >= LIFTED_FROM) {
				// Lift over the highest block top within reach of this segment.
				double bestTop = Double.NaN;
				// Scans the block cells within half a block plus the radius around the segment,
				// and keeps the highest top that would poke into the segment.
				for (int row = Mth.floor(shipPos.dot(forward) - 0.5 - r);
				     row <= Mth.floor(shipPos.dot(forward) + 0.5 + r); row++) {
					for (int column = Mth.floor(lat - 0.5 - r);
					     column <= Mth.floor(lat + 0.5 + r); column++) {
						var top = outline.tops().get(Outline.key(row, column));
						if (top != null && top + r > shipPos.y
								&& (Double.isNaN(bestTop) || top > bestTop)) {
							bestTop = top;
						}
					}
				}
				if (!Double.isNaN(bestTop)) {
					// Raises the segment so its underside rests on that top, scaled by share. A
					// top at 5, radius 0.5 and segment y 4 gives a lift of 1.5 times share.
					points[seg] = pose.toWorld(structure, shipPos.add(0, (bestTop + r - shipPos.y) * share, 0));
				}
			} else {
				// Push out past her side on this segment's side.
				double bestRail = Double.NaN;
				// For each nearby row and height, the rail is the hull's outermost block centre on
				// the tentacle's side plus half a block and the radius. The outermost rail across
				// the scan wins.
				for (int row = Mth.floor(shipPos.dot(forward) - 0.5 - r);
				     row <= Mth.floor(shipPos.dot(forward) + 0.5 + r); row++) {
					for (int level = Mth.floor(shipPos.y - 0.5 - r);
					     level <= Mth.floor(shipPos.y + 0.5 + r); level++) {
						var extent = outline.extents().get(Outline.key(row, level));
						if (extent == null) continue;
						double rail = side > 0 ? extent[1] + 0.5 + r : extent[0] - 0.5 - r;
						bestRail = Double.isNaN(bestRail) ? rail
								: side > 0 ? Math.max(bestRail, rail) : Math.min(bestRail, rail);
					}
				}
				// A segment already beyond the rail is left alone. Only one inside her side is
				// moved.
				if (!Double.isNaN(bestRail)
						&& (side > 0 ? !(lat >= bestRail) : !(lat <= bestRail))) { // inside her side?
					// Shifts the segment sideways to the rail, scaled by share.
					var moved = shipPos.add(lateral.scale((bestRail - lat) * share));
					points[seg] = pose.toWorld(structure, moved);
				}
			}
		}
	}

	/**
	 * Her lateral extent per (fore-aft row, height), her block tops per
	 * (fore-aft row, lateral column), and her lateral middle.
	 */
	private record Outline(Map<Long, double[]> extents, Map<Long, Double> tops, double middle) {
		/**
		 * Packs two ints into a long, the first in the high 32 bits. The mask stops a negative
		 * second value from spilling into them, so (1, -1) and (0, -1) give different keys.
		 */
		static long key(int row, int level) {
			return ((long) row << 32) ^ (level & 0xFFFFFFFFL);
		}
	}

	/**
	 * Weak keys let an outline go once its structure is unreachable. An outline is never rebuilt,
	 * so it reflects the blocks present at first use.
	 */
	private static final Map<ShipStructure, Outline> OUTLINES =
			Collections.synchronizedMap(new WeakHashMap<>());

	private static Outline outline(ShipStructure structure) {
		// One pass over all parts. It records the lateral span of each (row, block height) cell
		// and the highest block top of each (row, lateral column) cell. The middle is the midpoint
		// of the whole lateral span.
		return OUTLINES.computeIfAbsent(structure, struct -> {
				var forward = struct.forwardVector();
				var lateral = struct.lateralVector();
				var extents = new HashMap<Long, double[]>();
				var tops = new HashMap<Long, Double>();
				double lowest = Double.MAX_VALUE;
				double highest = -Double.MAX_VALUE;
				for (var part : struct.parts()) {
					var centre = Vec3.atCenterOf(part.pos());
					double lat = centre.dot(lateral);
					// Creates the cell's span as an empty interval if missing, then widens it with
					// this block's lateral centre.
					extents.computeIfAbsent(Outline.key(Mth.floor(centre.dot(forward)), Mth.floor(centre.y)),
							k -> new double[]{Double.MAX_VALUE, -Double.MAX_VALUE})[0] =
							Math.min(extents.get(Outline.key(Mth.floor(centre.dot(forward)), Mth.floor(centre.y)))[0], lat);
					extents.get(Outline.key(Mth.floor(centre.dot(forward)), Mth.floor(centre.y)))[1] =
							Math.max(extents.get(Outline.key(Mth.floor(centre.dot(forward)), Mth.floor(centre.y)))[1], lat);
					// A block centred at y 3.5 records a top of 4.
					tops.merge(Outline.key(Mth.floor(centre.dot(forward)), Mth.floor(lat)),
							centre.y + 0.5, Math::max);
					lowest = Math.min(lowest, lat);
					highest = Math.max(highest, lat);
				}
				return new Outline(extents, tops, (lowest + highest) / 2);
			});
	}

	/**
	 * Wrapped round a slice of the hull, blended in from the reach while it settles.
	 */
	private Vec3[] coiled(
			ShipStructure structure, ShipPose pose, Frame frame, float partialTicks) {
		// One slice per structure and base, built on first use and then reused.
		var slice = slice(structure);
		// 8 root points plus 29 points round the hull.
		var wrapped = new Vec3[ROOT_SEGMENTS + WRAP_POINTS + 1];
		var head = Kraken.head(structure, pose, entityData.get(HEAD_Y));
		var start = pose.toWorld(structure, slice.around(0));
		// The root leaves 2 blocks above the head and travels level before dropping to the start
		// of the wrap.
		var a0 = head.add(0, 2, 0);
		var a1 = new Vec3(start.x, a0.y, start.z);
		// From the head down to where the wrap starts.
		for (int i = 0; i < ROOT_SEGMENTS; i++) {
			double t = i / (double) ROOT_SEGMENTS;
			double u = 1 - t;
			wrapped[i] = a0.scale(u * u).add(a1.scale(2 * u * t)).add(start.scale(t * t));
		}
		// Round the hull.
		for (int j = 0; j <= WRAP_POINTS; j++) {
			// j runs from 0 to 28, so the wrap covers the slice path from t = 0 to t = 1.
			wrapped[ROOT_SEGMENTS + j] = pose.toWorld(structure, slice.around(j / (double) WRAP_POINTS));
		}
		// Eased over COIL_REACH ticks. Once it reaches 1 the wrap is drawn as is.
		double reached = ease((actionTicks + partialTicks) / COIL_REACH);
		if (reached >= 1) return wrapped;
		// Still settling: blend from the idle reach into the wrap.
		var reaching = reachingTo(structure, pose, frame, crown(frame, level().getGameTime() + partialTicks), partialTicks);
		for (int i = 0; i < wrapped.length; i++) {
			// Resamples the reach at the same fraction of its length. With 37 wrap points and 27
			// reach points, point 18 maps to 18/36 * 26 = 13 on the reach.
			double was = i / (double) (wrapped.length - 1) * (reaching.length - 1);
			// Capping at length - 2 keeps floor + 1 in range at the last point.
			int floor = Math.min(reaching.length - 2, (int) was);
			var reachNode = reaching[floor].lerp(reaching[floor + 1], was - floor);
			wrapped[i] = reachNode.lerp(wrapped[i], reached);
		}
		return wrapped;
	}

	/**
	 * A cross-section of the hull at one fore-aft row, widened by {@link #WRAP_CLEAR},
	 * that the coil wraps round. {@code near} is the side the tentacle rises on.
	 */
	private record Slice(Vec3 forward, Vec3 lateral, double along, double side,
	                     double near, double far, double top, double bottom) {
		/** A point the given share of the way round the slice, starting partway up the near side. */
		Vec3 around(double t) {
			// The path climbs the near side from 35% of the height to the top, crosses the top to
			// the far side, descends it, crosses the bottom, then climbs the near side again. The
			// last leg stops WRAP_CLEAR short of the start.
			double height = top - bottom;
			double start = bottom + height * 0.35;
			double[] edge = { top - start, Math.abs(far - near), height,
					Math.abs(far - near), start - bottom - WRAP_CLEAR };
			double span = 0;
			for (double length : edge) span += length;
			// Example: bottom 0, top 4, near 3, far -3 gives legs 2.6, 6, 4, 6 and 0.8, so the
			// span is 19.4. At t = 0.5, d = 9.7 lands 1.1 into the far-side descent, at height
			// 2.9.
			double d = t * span;
			double lateral;
			double up;
			if (d <= edge[0]) { lateral = near; up = start + d; }
			else if ((d -= edge[0]) <= edge[1]) {
				lateral = Mth.lerp(d / edge[1], near, far); up = top;
			} else if ((d -= edge[1]) <= edge[2]) { lateral = far; up = top - d; }
			else if ((d -= edge[2]) <= edge[3]) {
				lateral = Mth.lerp(d / edge[3], far, near); up = bottom;
			} else { d -= edge[3]; lateral = near; up = bottom + d; }
			// Drift along her length as it goes round, so the turns don't overlap.
			return forward.scale(along + (t - 0.5) * 0.9).add(this.lateral.scale(lateral)).add(0, up, 0);
		}

		/** The middle of the slice. */
		Vec3 centre() {
			return forward.scale(along)
					.add(lateral.scale((near + far) / 2))
					.add(0, (top + bottom) / 2, 0);
		}
	}

	/**
	 * Slices are cached per structure and then per base, and are never rebuilt.
	 */
	private static final Map<ShipStructure, Map<Long, Slice>> SLICES =
			Collections.synchronizedMap(new WeakHashMap<>());

	private Slice slice(ShipStructure structure) {
		var base = base();
		var slices = SLICES.computeIfAbsent(structure, st -> new ConcurrentHashMap<>());
		// The key mixes the bit patterns of the base's x and z, so tentacles at different anchors
		// on one structure get their own slices.
		return slices.computeIfAbsent(Double.doubleToLongBits(base.x) * 31 + Double.doubleToLongBits(base.z), key -> {
			var forward = structure.forwardVector();
			var lateral = structure.lateralVector();
			double along = base.dot(forward);
			// The row of blocks nearest the base.
			double row = Double.MAX_VALUE;
			for (var part : structure.parts()) {
				double partAlong = Vec3.atCenterOf(part.pos()).dot(forward);
				if (Math.abs(partAlong - along) < Math.abs(row - along)) row = partAlong;
			}
			// That row's width and keel...
			double lowest = Double.MAX_VALUE;
			double highest = -Double.MAX_VALUE;
			double bottom = Double.MAX_VALUE;
			for (var part : structure.parts()) {
				var centre = Vec3.atCenterOf(part.pos());
				// Blocks whose centre lies within half a block of that row make up the slice.
				if (Math.abs(centre.dot(forward) - row) < 0.5) {
					lowest = Math.min(lowest, centre.dot(lateral));
					highest = Math.max(highest, centre.dot(lateral));
					bottom = Math.min(bottom, centre.y);
				}
			}
			// ...and the top of its outermost blocks.
			double topRail = -Double.MAX_VALUE;
			for (var part : structure.parts()) {
				var centre = Vec3.atCenterOf(part.pos());
				double lat = centre.dot(lateral);
				// Only blocks within half a block of either side edge count toward the top, so a
				// tall mast in the middle of the row does not raise the wrap.
				if (Math.abs(centre.dot(forward) - row) < 0.5 && (lat <= lowest + 0.5 || lat >= highest - 0.5)) {
					topRail = Math.max(topRail, centre.y);
				}
			}
			// Which side of her middle the base is on decides which side the wrap starts from.
			double side = base.dot(lateral) >= (lowest + highest) / 2 ? 1 : -1;
			// With the row's lateral centres running from -2 to 2 and the base on the positive
			// side, near becomes 3.1 and far becomes -3.1.
			double near = side > 0 ? highest + 0.5 + WRAP_CLEAR : lowest - 0.5 - WRAP_CLEAR;
			double far = side > 0 ? lowest - 0.5 - WRAP_CLEAR : highest + 0.5 + WRAP_CLEAR;
			return new Slice(forward, lateral, row, side, near, far,
					topRail + 0.5 + WRAP_CLEAR, bottom - 0.5 - WRAP_CLEAR);
		});
	}

	/**
	 * Where the held entity is gripped: its interpolated position on the client,
	 * otherwise the tip.
	 */
	private Vec3 grip(Vec3 tip, float partialTicks) {
		// On the client, the hug follows the rider's interpolated position so it tracks smoothly.
		// The server and an empty grip use the tip.
		var on = getFirstPassenger();
		if (on != null && level().isClientSide()) {
			return on.getPosition(partialTicks).add(0, on.getBbHeight() * HELD_AT, 0);
		}
		return tip;
	}

	/**
	 * Centre of the current wrap or hug, or {@code null} when not wrapping anything.
	 */
	public @Nullable Vec3 coilCentre(float partialTicks) {
		// For COILING this is the slice centre, taken through the ship's pose. For HAULING it is
		// the grip point, and any other action gives null.
		if (action() == Action.COILING) {
			var ship = ship();
			if (ship == null) return null;
			return (level().isClientSide() ? ship.pose(partialTicks) : ship.pose())
					.toWorld(ship.structure(), wrapCentre());
		}
		if (action() != Action.HAULING) return null;
		var t = tip(partialTicks);
		return t == null ? null : grip(t, partialTicks);
	}

	/** Points in the hauling hug. */
	private static final int COIL = 14;
	private static final double COIL_RADIUS = 0.62;
	private static final float COIL_THICKNESS = 0.17F;

	/** Width where the hauling hug starts. */
	private static final float WRIST_RADIUS = 0.42F;
	private static final double WRITHE = 0.9;
	/** Ticks the wrap takes to settle round the hull. */
	public static final int COIL_REACH = 40;
	/** Points round the hull wrap. */
	private static final int WRAP_POINTS = 28;
	/** Gap kept between the wrap and the hull. */
	private static final double WRAP_CLEAR = 0.6;
	private static final float WRAP_END_RADIUS = 0.4F;
	private static final float TAUT = 2.0F;
	private static final double COIL_TURNS = 1.75;
	/** The hug runs from COIL_LOW below the grip to COIL_HIGH above it. */
	private static final double COIL_LOW = 0.95;
	private static final double COIL_HIGH = 0.2;

	/** Whether the point belongs to the hauling hug or the hull wrap. */
	public boolean isCoiled(int segment, int segments) {
		// The hug occupies the last COIL + 1 points. With 41 points, that is from index 26 on.
		if (action() == Action.HAULING) return segment >= segments - 1 - COIL;
		return action() == Action.COILING && segment >= ROOT_SEGMENTS;
	}

	/**
	 * Lays the hug round the grip over the last points of the curve.
	 */
	private static void coil(Vec3[] segments, Vec3 grip, Vec3 outward) {
		// Index first is the shaft's end, already placed at coilStart by reachingTo. The loop
		// overwrites the 14 points after it.
		int first = segments.length - 1 - COIL;
		for (int i = 1; i <= COIL; i++) {
			segments[first + i] = coilAt(grip, outward, i / (double) COIL);
		}
	}

	/** Where the hug starts. */
	private static Vec3 coilStart(Vec3 grip, Vec3 outward) {
		return coilAt(grip, outward, 0);
	}

	private static Vec3 coilAt(Vec3 grip, Vec3 outward, double t) {
		// Starts at the outward bearing and winds 1.75 full turns of radius 0.62. Meanwhile it
		// climbs from 0.95 below the grip to 0.2 above it.
		double angle = Math.atan2(outward.z, outward.x) + t * COIL_TURNS * Mth.TWO_PI;
		return grip.add(Math.cos(angle) * COIL_RADIUS,
				-COIL_LOW + t * (COIL_LOW + COIL_HIGH),
				Math.sin(angle) * COIL_RADIUS);
	}

	private static final double SHAKE = 0.9;

	/**
	 * Bursts of shaking while a victim is held aloft: only near the peaks of a slow sine.
	 */
	private static Vec3 shake(Frame frame, double atTicks) {
		// sin(t * 0.06) has a period of about 105 ticks and stays at or above 0.8 for about 21 of
		// them. f ramps from 0 to 1 toward each peak, so each burst swells and fades.
		double phase = Math.sin(atTicks * 0.06);
		if (phase < 0.8) return Vec3.ZERO;
		double f = (phase - 0.8) / 0.2;
		return frame.along.scale(Math.sin(atTicks * 1.1) * SHAKE * f)
				.add(frame.outward.scale(Math.sin(atTicks * 0.9) * SHAKE * 0.5 * f))
				.add(0, Math.sin(atTicks * 1.7) * SHAKE * 0.6 * f, 0);
	}

	/**
	 * The tip right now, or {@code null} if the ship isn't known yet.
	 */
	public @Nullable Vec3 tip(float partialTicks) {
		var ship = ship();
		if (ship == null) return null;
		var structure = ship.structure();
		var pose = level().isClientSide() ? ship.pose(partialTicks) : ship.pose();
		// Uses the same time argument as curve(), so the entity's position matches the drawn tip.
		return tip(structure, pose, frame(structure, pose), actionTicks + partialTicks);
	}

	private static final int SINK_TICKS = 40;

	/**
	 * How much of the curve has been drawn back, from 0 to 1.
	 */
	private double withdrawn(double elapsedTicks) {
		return switch (action()) {
			// A cut tentacle starts already partly gone.
			case SEVERED -> CUT_OFF + (1 - CUT_OFF) * ease(elapsedTicks / WITHDRAW_TICKS);
			case SINKING -> ease(elapsedTicks / WITHDRAW_TICKS);
			default -> 0;
		};
	}

	/**
	 * Width at point {@code i}: thick from the head to the water, tapering to the tip.
	 */
	public static float radius(int i) {
		// Widths run from 1.2 to 0.85 over the 8 root points, then from 0.85 to 0.22 over the
		// shaft. Point 17 is halfway up the shaft, at 0.535.
		if (i < ROOT_SEGMENTS) {
			return Mth.lerp(i / (float) ROOT_SEGMENTS, ROOT_RADIUS, BASE_RADIUS);
		}
		return Mth.lerp((i - ROOT_SEGMENTS) / (float) SEGMENTS, BASE_RADIUS, TIP_RADIUS);
	}

	/**
	 * {@link #radius(int)}, but tapered along the hull wrap or the hauling hug.
	 */
	public float radius(int segment, int segments) {
		// On the wrap, the width runs from the shaft's base width down to 0.4 at the last point.
		if (action() == Action.COILING && segment >= ROOT_SEGMENTS) {
			return Mth.lerp((float) (segment - ROOT_SEGMENTS)
					/ (segments - 1 - ROOT_SEGMENTS), BASE_RADIUS, WRAP_END_RADIUS);
		}
		if (action() == Action.HAULING && segment >= ROOT_SEGMENTS) {
			// knot is where the hug begins. The shaft tapers to the wrist width at the knot, and
			// the hug thins from 0.336 to 0.17.
			int knot = segments - 1 - COIL;
			if (segment < knot) {
				return Mth.lerp((float) (segment - ROOT_SEGMENTS) / (knot - ROOT_SEGMENTS),
						BASE_RADIUS, WRIST_RADIUS);
			}
			return Mth.lerp((segment - knot) / (float) COIL,
					0.336F, COIL_THICKNESS);
		}
		return radius(segment);
	}

	/**
	 * Horizontal direction from the tentacle's base towards the ship.
	 */
	public Vec3 inward(float partialTicks) {
		var ship = ship();
		if (ship == null) return new Vec3(1, 0, 0);
		var pose = level().isClientSide() ? ship.pose(partialTicks) : ship.pose();
		// Falls back to +x when the ship is unknown.
		return frame(ship.structure(), pose).outward.scale(-1);
	}

	/**
	 * The base at the sea, in world space, the horizontal directions away from
	 * and along the ship, the deck height and the idle crown's height above it.
	 */
	private record Frame(Vec3 base, Vec3 outward, Vec3 along, double deck, double tower) {}

	private Frame frame(ShipStructure structure, ShipPose pose) {
		var local = base();
		var lateral = structure.lateralVector();
		// The base moved onto her centreline, to tell which way is outward.
		var centreLine = local.subtract(lateral.scale(local.dot(lateral)));

		float sea = entityData.get(SEA);
		// One block below the sea.
		var base = pose.toWorld(structure, local);
		// The anchor is fixed one block below the synced sea height, whatever the ship's pose.
		base = new Vec3(base.x, sea - 1.0F, base.z);
		var centre = pose.toWorld(structure, centreLine);
		var outward = new Vec3(base.x - centre.x, 0, base.z - centre.z);
		// The direction from her centreline to the base, flattened. When the base sits on the
		// centreline it falls back to +x.
		outward = outward.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : outward.normalize();

		// The world height of ship-space y 0 at this fore-aft point, so heave and pitch raise or
		// lower the crown.
		double deck = pose.toWorld(structure, centreLine.with(Direction.Axis.Y, 0.0)).y;
		double tower = Mth.clamp(structure.length() * TOWER_PER_LENGTH, LOWEST_TOWER, HIGHEST_TOWER);
		// along is outward turned a quarter turn in the horizontal plane.
		return new Frame(base, outward, new Vec3(-outward.z, 0, outward.x), deck, tower);
	}

	/** Smoothstep, clamped to 0..1. */
	private static double ease(double t) {
		t = Mth.clamp(t, 0, 1);
		// ease(0.25) = 0.15625, and both ends have zero slope.
		return t * t * (3 - 2 * t);
	}

	private static Vec3 lerp(Vec3 a, Vec3 b, double t) {
		return a.lerp(b, t);
	}

	/**
	 * The idle crown: above the deck beside the base, swaying on several
	 * out-of-step waves.
	 */
	private Vec3 crown(Frame frame, double tick) {
		float phase = entityData.get(PHASE);
		// The crown rests 1.5 outward from the base and tower blocks above the deck.
		var guard = frame.base.add(frame.outward.scale(1.5)).add(0, frame.deck - frame.base.y + frame.tower, 0);
		return guard
				.add(frame.along.scale(Math.sin(tick * 0.07 + phase) * 1.2 + Math.sin(tick * 0.19 + phase * 2.3) * WRITHE * 0.6))
				.add(frame.outward.scale(Math.cos(tick * 0.05 + phase * 1.7) * 0.8 + Math.sin(tick * 0.15 + phase * 1.1) * WRITHE * 0.4))
				.add(0, Math.sin(tick * 0.09 + phase * 0.6) * 0.5 + Math.sin(tick * 0.23 + phase) * WRITHE * 0.3, 0);
	}

	private Vec3 tip(ShipStructure structure, ShipPose pose, Frame frame, double atTicks) {
		// Game time minus actionTicks plus atTicks puts the crown's sway at the moment being
		// drawn, so transitions blend toward the crown where it actually is.
		var crown = crown(frame, level().getGameTime() - actionTicks + atTicks);
		var deep = frame.base.add(0, -8, 0); // out of sight below the surface
		// The current ship-space target carried into world space with the ship.
		var target = pose.toWorld(structure, target());
		return switch (action()) {
			case DORMANT -> deep;
			case RISING -> lerp(deep, crown, ease(atTicks / RISE_TICKS));
			case IDLE -> crown;
			// Reaches in over 20 ticks, holds with a 0.05 bob, then eases back to the crown from
			// tick 140.
			case GRIPPING -> {
				var grip = target.add(0, Math.sin(atTicks * 0.4) * 0.05, 0);
				yield atTicks < GRIP_REACH ? lerp(crown, grip, ease(atTicks / GRIP_REACH))
						: atTicks < 140 ? grip
						: lerp(grip, crown, ease((atTicks - 140) / 20));
			}
			case SLAMMING -> {
				// Rears 5 blocks above the crown and 1 block inward before the strike.
				var raised = crown.add(0, 5, 0).subtract(frame.outward);
				if (atTicks < SLAM_WINDUP) yield lerp(crown, raised, ease(atTicks / SLAM_WINDUP));
				if (atTicks < SLAM_IMPACT) {
					// A squared blend speeds up into the impact. At tick 27, t = 0.5 covers 25% of
					// the distance.
					double t = (atTicks - SLAM_WINDUP) / 6;
					yield lerp(raised, target, t * t);
				}
				if (atTicks < SLAM_REST) yield target;
				yield lerp(target, crown, ease((atTicks - SLAM_REST) / 20));
			}
			case SEIZING -> {
				var on = level().getEntity(entityData.get(VICTIM));
				// Aims 60% up the victim's box, the same point positionRider hangs it from. If the
				// victim is gone, the tip stays at the crown.
				var grabbingVictim = on == null ? crown : on.position().add(0, on.getBbHeight() * HELD_AT, 0);
				yield lerp(crown, grabbingVictim, ease(atTicks / SEIZE_TICKS));
			}
			case HAULING -> {
				// Lift the victim high above the deck, shaking it.
				var high = frame.base.add(frame.outward.scale(2.0))
						.add(0, frame.deck - frame.base.y + frame.tower + ALOFT, 0)
						.add(frame.along.scale(Math.sin(atTicks * 0.08) * 1.0))
						.add(0, Math.sin(atTicks * 0.13) * 0.4, 0)
						.add(shake(frame, atTicks));
				var out = pose.toWorld(structure, destination());
				if (atTicks < HAUL_LIFT) yield lerp(target, high, ease(atTicks / HAUL_LIFT));
				if (atTicks < HAUL_ALOFT) yield high;
				// The throw: an accelerating arc down to the destination.
				if (atTicks < HAUL_IMPACT) {
					double t = (atTicks - HAUL_ALOFT) / 12;
					// Squared blend over 12 ticks, so the throw speeds up into the impact at 122.
					yield lerp(high, out, t * t);
				}
				// After the throw the tip waves gently at the destination.
				yield out.add(frame.along.scale(Math.sin(atTicks * 0.10) * 0.3));
			}
			case COILING -> crown;
			// sink() and sever() set the target to the tip's position, so the withdrawal starts
			// from where the tip was.
			case SEVERED, SINKING -> lerp(target, deep, ease(atTicks / WITHDRAW_TICKS));
		};
	}

	/**
	 * Hit box round the tip end of the curve, or round the top of the wrap when coiled.
	 */
	private AABB reachable(Vec3[] points) {
		AABB box = null;
		// When coiled, the box covers the wrap points within 1 block of its highest point, where a
		// player standing on deck can reach.
		if (action() == Action.COILING) {
			double high = -Double.MAX_VALUE;
			for (int i = ROOT_SEGMENTS; i < points.length; i++) high = Math.max(high, points[i].y);
			for (int i = ROOT_SEGMENTS; i < points.length; i++) {
				if (points[i].y > high - 1.0) {
					double r = radius(i, points.length) + 0.3;
					var b = new AABB(points[i].subtract(r, r, r), points[i].add(r, r, r));
					box = box == null ? b : box.minmax(b);
				}
			}
			if (box != null) return box;
		}
		// Otherwise the box covers the last 10 points, padded by each point's width plus 0.3.
		for (int i = Math.max(0, points.length - 1 - 9); i < points.length; i++) {
			double r = radius(i, points.length) + 0.3;
			var b = new AABB(points[i].subtract(r, r, r), points[i].add(r, r, r));
			box = box == null ? b : box.minmax(b);
		}
		return box;
	}

	@Override
	protected AABB makeBoundingBox(Vec3 center) {
		// Falls back to a unit box while constructing or when the ship is unknown.
		var curve = shaped ? curve(0) : null;
		return curve == null
				? new AABB(center.subtract(0.5, 0.5, 0.5), center.add(0.5, 0.5, 0.5))
				: reachable(curve);
	}

	/**
	 * Ticks now, unless this game tick has already been ticked.
	 */
	void keepUp() {
		// Lets other code tick this tentacle early. Comparing against lastTicked, here and in tick,
		// keeps it to one tick per game tick, even when the normal tick follows.
		if (!isRemoved() && lastTicked < level().getGameTime()) tick();
	}

	@Override
	public void tick() {
		// A tentacle that keepUp already ticked this game tick skips the level's normal tick.
		if (lastTicked == level().getGameTime()) return;
		super.tick();
		lastTicked = level().getGameTime();
		// Incremented on both sides, so the client's clock advances between synced action changes.
		actionTicks++;
		if (hurtFlash > 0) hurtFlash--;
		// Keep the entity at the visible tip.
		var tip = tip(0f);
		// Moves the entity to the tip each tick, so hits, the hit box and passengers follow the
		// visible tip.
		if (tip != null) this.setPos(tip);
		if (level() instanceof ServerLevel level) serverTick(level);
	}

	private void serverTick(ServerLevel level) {
		var ship = ship();
		// A missing ship or motion starts one sink, and the tentacle is removed after
		// WITHDRAW_TICKS.
		if (ship == null || ship.motion() == null) {
			// Her ship is gone.
			if (action() != Action.SEVERED && action() != Action.SINKING) sink();
			if (actionTicks >= WITHDRAW_TICKS) discard();
			return;
		}
		var structure = ship.structure();
		var motion = ship.motion();

		switch (action()) {
			case DORMANT -> {
				// Counts down the wake delay set at spawn, then rises with a splash and bubbles at
				// the anchor.
				if (--waiting <= 0) {
					act(Action.RISING);
					var at = frame(structure, ship.pose()).base;
					level.playSound(null, at.x, at.y, at.z,
							SoundEvents.GENERIC_SPLASH, SoundSource.HOSTILE, 2, 0.5F);
					level.sendParticles(ParticleTypes.SPLASH, at.x, at.y + 1, at.z, 40, 0.8, 0.2, 0.8, 0.3);
					level.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, at.x, at.y, at.z, 30, 0.6, 0.6, 0.6, 0.1);
				}
			}
			case RISING -> {
				if (actionTicks >= RISE_TICKS) idle(level);
			}
			case IDLE -> waiting--;
			case GRIPPING -> {
				// Only pulls while the tip is in place. The pull strength is 0.016 times her mass,
				// so a mass of 500 gives 8. held is capped at 0.85 without raising a lower value.
				if (actionTicks >= GRIP_REACH && actionTicks < 140) {
					// Drag the ship towards the grip and slow her down.
					motion.pulls.add(new ShipMotion.Pull(target(),
							GRIP_PULL * structure.mass() * 0.04));
					motion.held = Math.min(motion.held, GRIP_HOLD);

					// Creaks at ticks 20, 60 and 100.
					if (actionTicks % 40 == 20) {
						var at = position();
						level.playSound(null, at.x, at.y, at.z,
								SoundEvents.WOOD_BREAK, SoundSource.HOSTILE, 1, 0.5F);
					}
				}
				if (actionTicks >= GRIP_TICKS) idle(level);
			}
			case SLAMMING -> {
				// actionTicks rises by one per tick, so this fires exactly once.
				if (actionTicks == SLAM_IMPACT) slam(level, ship, structure);
				if (actionTicks >= SLAM_TICKS) idle(level);
			}
			case SEIZING -> {
				// seize() always leaves SEIZING, either hauling or idling, so it runs once.
				if (actionTicks >= SEIZE_TICKS) seize(level, ship);
			}
			case HAULING -> {
				var on = getFirstPassenger();
				// Rechecked every tick, from the fluid at the destination.
				boolean toDeck = !isUnderTheSea(level, ship, destination());
				// Ends when the victim is gone or dead, at tick 200, or, on deck, at tick 126, 4
				// ticks after the impact.
				if (on == null || !on.isAlive()
						|| actionTicks >= HAUL_TICKS
						|| (toDeck && actionTicks >= HAUL_IMPACT + 4)) {
					letGo();
					idle(level);
				} else {
					// Shows the message at ticks 2, 42, 82 and so on.
					if (actionTicks % 40 == 2 && on instanceof Player player) {
						player.sendOverlayMessage(Component.translatable("zenderio.kraken.seized"));
					}
					// Squeezes at ticks 30, 60 and 90, while the victim is still held aloft.
					if (actionTicks % SQUEEZE_EVERY == 0 && actionTicks < HAUL_ALOFT) {
						// Squeeze while held aloft.
						on.hurtServer(level, crushing(), SQUEEZE_DAMAGE);
					}
					if (actionTicks == HAUL_IMPACT) dashDown(level, on, toDeck);
				}
			}
			case SEVERED, SINKING -> {
				if (actionTicks >= WITHDRAW_TICKS) discard();
			}
			default -> {
			}
		}
	}

	private DamageSource crushing() {
		return damageSources().source(DamageTypes.MOB_ATTACK_NO_AGGRO, this);
	}

	private void idle(ServerLevel level) {
		act(Action.IDLE);
		// Pauses 30 to 89 ticks before isReady() reports true.
		waiting = 30 + random.nextInt(60);
	}

	/**
	 * Grips the ship at a ship-space point.
	 */
	public void grip(Vec3 point) {
		// The public commands below switch action whatever the tentacle is doing. Choosing when to
		// call them is left to the caller.
		act(Action.GRIPPING, point);
	}

	/** Slams down onto a ship-space deck point. */
	public void slam(Vec3 atOnDeck) {
		act(Action.SLAMMING, atOnDeck);
	}

	/**
	 * Reaches for an entity to carry off.
	 */
	public void seize(Entity whom) {
		entityData.set(VICTIM, whom.getId());
		act(Action.SEIZING);
	}

	/**
	 * Wraps round the hull at its base.
	 */
	public void coil() {
		// Targets the base, and the wrap itself comes from the slice nearest it.
		act(Action.COILING, base());
	}

	/**
	 * Whether the wrap has settled round the hull.
	 */
	public boolean isWrapped() {
		// True after COIL_REACH ticks of COILING, once the blend into the wrap is complete.
		return action() == Action.COILING && actionTicks >= COIL_REACH;
	}

	/** Centre of the wrapped hull slice in ship space, or the base if there's no ship. */
	public Vec3 wrapCentre() {
		var ship = ship();
		// Ship-space centre of the slice, used by coilCentre() through the ship's pose.
		return ship == null ? base() : slice(ship.structure()).centre();
	}

	/**
	 * Lets go and sinks back from where the tip is.
	 */
	public void sink() {
		letGo();
		var ship = ship();
		// The target becomes the tip's current ship-space position, so the withdrawal curve starts
		// from the tip.
		var tip = ship == null ? base()
				: ship.pose().toShip(ship.structure(), position());
		act(Action.SINKING, tip);
	}

	/** The slam lands: breaks nearby blocks and hurts and knocks back whoever is close. */
	private void slam(ServerLevel level, PirateShip ship, ShipStructure structure) {
		var on = target();
		// Breakable blocks near the target, closest first.
		var found = new ArrayList<BlockPos>();
		// Scans a 5 by 4 by 5 block region around the strike and keeps cells within SLAM_RADIUS of
		// it that may be broken.
		var centre = BlockPos.containing(on.x, on.y - 0.5, on.z);
		for (var pos : BlockPos.betweenClosed(centre.offset(-2, -1, -2), centre.offset(2, 2, 2))) {
			if (Vec3.atCenterOf(pos).distanceTo(on) <= SLAM_RADIUS
					&& smashable(level, ship, structure, pos)) {
				found.add(pos.immutable());
			}
		}
		found.sort(Comparator.comparingDouble(pos -> Vec3.atCenterOf(pos).distanceTo(on)));
		// At most 7 nearest positions, taken after sorting by distance.
		var broken = new HashSet<>(found.subList(0, Math.min(SLAM_MAX_BLOCKS, found.size())));

		var world = ship.pose().toWorld(structure, on);
		level.playSound(null, world.x, world.y, world.z,
				SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.HOSTILE, 2, 0.6F);
		level.playSound(null, world.x, world.y, world.z,
				SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.8F, 0.5F);
		level.sendParticles(ParticleTypes.SPLASH, world.x, world.y + 0.5, world.z, 30,
				1.0, 0.3, 1.0, 0.2);

		// Hits living entities within 2.1 blocks horizontally and 1.5 vertically. Anyone riding a
		// tentacle is skipped, so a held victim is not struck.
		for (var entity : level.getEntities(this,
				new AABB(world, world).inflate(SLAM_RADIUS + 0.5, 1.5, SLAM_RADIUS + 0.5),
				hit -> hit instanceof LivingEntity && !(hit.getVehicle() instanceof KrakenTentacle))) {
			entity.hurtServer(level, crushing(), SLAM_DAMAGE);
			var away = entity.position().subtract(world).multiply(1, 0, 1);
			// Knockback is 0.6 outward plus 0.3 up, or straight up at 0.4 when the entity stands
			// at the strike point.
			entity.push(away.lengthSqr() < 1.0E-4
					? new Vec3(0, 0.4, 0)
					: away.normalize().scale(0.6).add(0, 0.3, 0));
			// Flags the entity so its changed motion is sent to clients.
			entity.needsSync = true;
		}
		if (!broken.isEmpty()) ship.destroyBlocks(broken);
	}

	/**
	 * A block a slam may break: any part but the helm or one with explosion
	 * resistance above {@link #SLAM_MAX_RESISTANCE}, above the sea, and not
	 * next to a dry cell that is below the sea.
	 */
	public static boolean smashable(ServerLevel level, PirateShip ship, ShipStructure structure, BlockPos pos) {
		var part = structure.partAt(pos);
		if (part == null) return false;
		// The helm is never broken.
		if (part.state().is(ModShips.HELM)) return false;
		if (part.state().getBlock().getExplosionResistance() > SLAM_MAX_RESISTANCE) return false;
		if (!aboveTheSea(level, ship, structure, pos)) return false;
		// Don't open a dry cell that is below the sea.
		for (var face : Direction.values()) {
			var beside = pos.relative(face);
			// Breaking a block next to a dry cell below the sea would open it to the water, so
			// such blocks are refused.
			if (structure.dryCells().contains(beside) && !aboveTheSea(level, ship, structure, beside)) {
				return false;
			}
		}
		return true;
	}

	/** Whether the block's bottom is clear above the sea, or there's no sea there. */
	private static boolean aboveTheSea(ServerLevel level, PirateShip ship, ShipStructure structure, BlockPos pos) {
		var world = ship.pose().toWorld(structure, Vec3.atCenterOf(pos));
		double sea = ShipCollision.seaLevelAt(level, world);
		// NaN means no sea there, which counts as above it. Otherwise the block's bottom face must
		// sit more than 0.1 above the sea.
		return Double.isNaN(sea) || world.y - 0.5 > sea + 0.1;
	}

	/** Grabs the victim if the tip has reached it, otherwise goes back to idle. */
	private void seize(ServerLevel level, PirateShip ship) {
		var on = level.getEntity(entityData.get(VICTIM));
		if (on == null || !on.isAlive()
				|| on.position().add(0, on.getBbHeight() * HELD_AT, 0).distanceTo(position()) > SEIZE_REACH) {
			idle(level);
			return;
		}
		// Dismounts the victim from any other vehicle first. The forced ride then attaches it even
		// if it would normally refuse.
		on.stopRiding();
		// The victim rides the tentacle while it is hauled.
		on.startRiding(this, true, true);
		// Damage counts toward a release only within one grab.
		grabDamage = 0;

		// The destination is fixed at grab time. Each HAULING tick checks it for water to decide
		// between a deck landing and a splash.
		chooseWhereToDash(level, ship);

		// Haul from where the tip grabbed.
		var grabbedAt = ship.pose().toShip(ship.structure(), position());

		level.playSound(null, getX(), getY(), getZ(),
				SoundEvents.SLIME_SQUISH, SoundSource.HOSTILE, 2, 0.5F);
		act(Action.HAULING, grabbedAt);
	}

	/**
	 * Picks where the victim is dashed down: half the time a clear deck spot
	 * near the base, otherwise the sea beside her.
	 */
	private void chooseWhereToDash(ServerLevel level, PirateShip ship) {
		var structure = ship.structure();
		var frame = frame(structure, ship.pose());
		var local = base();

		Vec3 deck = null;
		if (random.nextBoolean()) {
			// Solid blocks near the base with two clear blocks above.
			var candidates = new ArrayList<BlockPos>();
			// A candidate has two empty cells above it, lies within 7 blocks horizontally of the
			// base and has a collision shape.
			for (var part : structure.parts()) {
				var pos = part.pos();
				if (structure.partAt(pos.above()) != null) continue;
				if (structure.partAt(pos.above(2)) != null) continue;
				if (Vec3.atCenterOf(pos).subtract(local)
						.horizontalDistance() >= 7.0) continue;
				if (part.state().getCollisionShape(level, pos).isEmpty()) continue;
				candidates.add(pos);
			}
			if (!candidates.isEmpty()) {
				var cell = candidates.get(random.nextInt(candidates.size()));
				// Puts the tip 1.1 above the block's top surface. The rider hangs 60% of its
				// height below the tip.
				deck = Vec3.atBottomCenterOf(cell.above()).add(0, 1.1, 0);
			}
		}

		var destination = deck != null
				? deck
				: ship.pose().toShip(structure, frame.base.add(frame.outward.scale(3)).add(0, -4, 0));
		entityData.set(DESTINATION, new Vector3f((float) destination.x, (float) destination.y, (float) destination.z));
	}

	/** Whether a ship-space point is in water. */
	private static boolean isUnderTheSea(ServerLevel level, PirateShip ship, Vec3 point) {
		var world = ship.pose().toWorld(ship.structure(), point);
		// Only water at the block containing the point counts.
		return level.getFluidState(BlockPos.containing(world)).is(FluidTags.WATER);
	}

	/**
	 * The throw lands: onto the deck it hurts, into the sea it splashes.
	 */
	private void dashDown(ServerLevel level, Entity on, boolean toDeck) {
		var caught = on.position();
		if (toDeck) {
			// Only a deck landing deals damage. A sea landing just splashes.
			on.hurtServer(level, crushing(), DASHED_DAMAGE);
			level.playSound(null, caught.x, caught.y, caught.z,
					SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.HOSTILE, 1.5F, 0.6F);
			level.sendParticles(ParticleTypes.CLOUD, caught.x, caught.y, caught.z, 15, 0.6, 0.1, 0.6, 0.05);
		} else {
			level.playSound(null, caught.x, caught.y, caught.z,
					SoundEvents.GENERIC_SPLASH, SoundSource.HOSTILE, 2, 0.6F);
			level.sendParticles(ParticleTypes.SPLASH, caught.x, caught.y + 3, caught.z, 50, 1.0, 0.3, 1.0, 0.3);
		}
	}

	/** Drops whoever is held, with slow falling if they are high above the sea. */
	private void letGo() {
		var riding = getFirstPassenger();
		if (riding != null) {
			riding.stopRiding();
			// Slow falling lasts 100 ticks, and only for a living rider more than 3 blocks above
			// the synced sea height.
			if (riding instanceof LivingEntity rider
					&& riding.getY() > entityData.get(SEA) + 3) {
				rider.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100));
			}
			// A small upward nudge clears the rider from the tip.
			riding.setDeltaMovement(riding.getDeltaMovement().add(0, 0.3, 0));
			riding.needsSync = true;
		}
		entityData.set(VICTIM, -1);
	}

	@Override
	protected void positionRider(Entity passenger, MoveFunction moveFunction) {
		var tip = position();
		// Hangs the rider so the point 60% up its height sits at the tip, matching the grab point
		// used in tip() and seize().
		moveFunction.accept(passenger, tip.x, tip.y - passenger.getBbHeight() * HELD_AT, tip.z);
	}

	@Override
	public boolean canAddPassenger(Entity passenger) {
		// Holds at most one passenger, which is what getFirstPassenger() assumes.
		return getPassengers().isEmpty();
	}

	@Override
	public boolean isPickable() {
		var action = action();
		// Cannot be targeted while below the surface or withdrawing.
		return action != Action.DORMANT
				&& action != Action.SEVERED
				&& action != Action.SINKING;
	}

	public boolean isAttackable() {
		return isPickable();
	}

	public boolean canBeHitByProjectile() {
		return isPickable();
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public boolean canBeCollidedWith(@Nullable Entity other) {
		return false;
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// The kraken doesn't hurt itself.
		if (!isPickable()
				|| source.getEntity() instanceof KrakenTentacle
				|| source.getEntity() instanceof Kraken) return false;
		// Wrapped round the hull it takes double damage.
		health -= action() == Action.COILING ? amount * 2 : amount;
		// Event 2 reaches clients through handleEntityEvent and starts the hurt flash.
		level.broadcastEntityEvent(this, (byte) 2);
		level.playSound(null, getX(), getY(), getZ(), SoundEvents.SQUID_HURT, SoundSource.HOSTILE, 1.5F, 0.4F);
		level.sendParticles(ParticleTypes.SQUID_INK, getX(), getY(), getZ(), 12, 0.3, 0.3, 0.3, 0.05);

		if (health <= 0) sever(level);
		else {
			// Remember a player who strikes it while idle, and get ready at once.
			if (action() == Action.IDLE && source.getEntity() instanceof Player player) {
				provoker = player;
				waiting = 0;
			}
			// Enough damage while hauling makes it drop the victim.
			if (action() == Action.HAULING) {
				// Damage builds up over the haul. Two hits of 4 reach RELEASE_DAMAGE and free the
				// victim.
				grabDamage += amount;
				if (grabDamage >= RELEASE_DAMAGE) {
					letGo();
					idle(level);
				}
			}
		}
		return true;
	}

	/**
	 * Cut off: drops the victim and withdraws from where the tip is.
	 */
	private void sever(ServerLevel level) {
		letGo();
		var ship = ship();
		var tip = ship == null ? base()
				: ship.pose().toShip(ship.structure(), position());
		// SEVERED starts from the tip's current position, and withdrawn() begins it partly drawn
		// back.
		act(Action.SEVERED, tip);
		level.playSound(null, getX(), getY(), getZ(),
				SoundEvents.SQUID_DEATH, SoundSource.HOSTILE, 2, 0.4F);
		level.playSound(null, getX(), getY(), getZ(),
				SoundEvents.ELDER_GUARDIAN_HURT, SoundSource.HOSTILE, 2, 0.5F);
		level.sendParticles(ParticleTypes.SQUID_INK, getX(), getY(), getZ(), 60, 0.8, 0.8, 0.8, 0.1);
	}

	@Override
	public void handleEntityEvent(byte id) {
		// 10 ticks of flash, counted down in tick().
		if (id == 2) hurtFlash = 10;
		else super.handleEntityEvent(id);
	}

	@Override
	protected double getDefaultGravity() {
		// No gravity, so the entity stays where tick() places it.
		return 0;
	}

	@Override
	public boolean shouldBeSaved() {
		// Not written to the world save. The constructor's synced values and the machine's state
		// exist only while loaded.
		return false;
	}

	@Override
	protected void readAdditionalSaveData(ValueInput valueInput) {
		// Not saved.
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput valueOutput) {
		// Not saved.
	}

	/**
	 * Whether the given vehicle is a tentacle.
	 */
	public static boolean holds(@Nullable Entity entity) {
		// Tells callers whether an entity's vehicle is a tentacle, so a held victim can be treated
		// differently.
		return entity instanceof KrakenTentacle;
	}

	/**
	 * A player aboard the ship, riding it or standing on it, who is neither a
	 * spectator nor in creative.
	 */
	static boolean isSailorOn(PirateShip ship, Player player) {
		// Counts players riding the ship or standing on her, as reported by ShipCollision.
		return !player.isSpectator() && !player.isCreative()
				&& (player.getVehicle() == ship
				|| ShipCollision.standingOn(player) == ship);
	}
}
