/*
 * Runs a ship's anchor as a small state machine that the server drives once per tick through tick.
 * letGo finds an anchor block hanging over the side, sounds the depth below it and starts
 * DROPPING. The chain then grows until it reaches that depth less ANCHOR_HEIGHT (HOLDING) or
 * MAX_CHAIN (NO_BOTTOM). Steering turns any lowered state into WEIGHING, which reels the chain
 * back to STOWED. While HOLDING, hold damps the shared ShipMotion and pulls the ship back toward
 * the recorded holding point; otherwise an unsteered ship is pushed by a slowly swinging current
 * unless it is near shore. The chain length lives on the ship, while state, anchor cell, depth and
 * holding point are saved here.
 */
package com.zenderio.ship;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The anchor gear: let go an anchor and its chain pays out until it finds bottom; steering
 * weighs it again. While it holds, the ship is kept near where it took hold.
 */
public final class ShipAnchor {
	/** Longest chain the anchor can pay out, in blocks. */
	public static final int MAX_CHAIN = 32;
	/** Taken off the sounding to get the chain length at which the anchor holds. */
	public static final double ANCHOR_HEIGHT = 1.0;

	/**
	 * Chain paid out per tick while dropping; at 0.5 a full MAX_CHAIN of 32 takes 64 ticks.
	 */
	private static final float PAY_OUT = 0.5f;
	/**
	 * Chain reeled in per tick while weighing; at 0.25 a 32-block chain takes 128 ticks to stow.
	 */
	private static final float WEIGH = 0.25f;
	/** Held station: radius of the free swing circle around the holding point... */
	private static final double SCOPE = 1.5;
	/** ...and the pull back per block the ship strays beyond it. */
	private static final double PULL = 0.04;
	/**
	 * Factor applied each holding tick to horizontal velocity and yaw rate; after five ticks 0.8^5
	 * leaves about a third of the speed.
	 */
	private static final double SNUB = 0.8;
	/** The permanent current: a slow drift for unsteered ships that are neither anchored nor
	 *  near shore. Its direction wanders over {@link #CURRENT_PERIOD_TICKS}. */
	public static final double CURRENT = 0.012;
	/**
	 * How often, in ticks, the cached sheltered flag is recomputed.
	 */
	private static final int SHELTER_CHECK_TICKS = 40;
	/** Period of the current's direction swing, in ticks. */
	private static final double CURRENT_PERIOD_TICKS = 24000.0 * 3.0;

	/**
	 * Life cycle: STOWED to DROPPING, then HOLDING or NO_BOTTOM; steering from any of these goes
	 * to WEIGHING, which ends in STOWED.
	 */
	public enum State {
		STOWED, DROPPING, HOLDING, NO_BOTTOM, WEIGHING
	}

	private final PirateShip ship;
	private State state = State.STOWED;
	/**
	 * Ship-space cell of the anchor block in use; null until letGo finds one, and cleared by tick
	 * once that cell no longer holds an anchor.
	 */
	private @Nullable BlockPos anchor;
	/** Sounding taken at letting go: distance from the hawse down to the first solid block. */
	private double depth;
	/** World position of the hawse centre when the anchor took hold. */
	private @Nullable Vec3 holding;
	/** Cached near-shore check; a ship near shore doesn't drift. Refreshed every
	 *  {@link #SHELTER_CHECK_TICKS} ticks. */
	private @Nullable Boolean sheltered;

	ShipAnchor(PirateShip ship) {
		this.ship = ship;
	}

	public State state() {
		return this.state;
	}

	/**
	 * The hawse block a hull lets go from: the first anchor block with no part of the
	 * structure below it down to the hull's bottom.
	 */
	public static @Nullable BlockPos find(ShipStructure structure) {
		// Scans the parts in iteration order and returns the first anchor whose whole column
		// below, down to floor(minY), is empty. Example: minY 0.0 and an anchor at y=3 checks y=2,
		// 1 and 0.
		int bottom = (int) Math.floor(structure.bounds().minY);
		for (ShipStructure.Part part : structure.parts()) {
			if (!(part.state().getBlock() instanceof AnchorBlock)) continue;
			boolean overTheSide = true;
			for (BlockPos below = part.pos().below(); below.getY() >= bottom; below = below.below()) {
				if (structure.partAt(below) != null) {
					overTheSide = false;  // decked over
					break;
				}
			}
			if (overTheSide) return part.pos();
		}
		return null;
	}

	/** The centre of the anchor block. */
	public static Vec3 hawse(BlockPos anchor) {
		return new Vec3(anchor.getX() + 0.5, anchor.getY() + 0.5, anchor.getZ() + 0.5);
	}

	/** Lets the anchor go, sounding the depth below it. */
	Component letGo(ServerLevel level) {
		ShipStructure structure = this.ship.structure();
		BlockPos found = structure == null ? null : find(structure);
		if (found == null) {
			return Component.translatable("zenderio.ship.no_anchor");
		}
		this.anchor = found;
		// Sounding is taken from the hawse's current world position, so the ship's pose must be up
		// to date when letting go.
		Vec3 from = this.ship.pose().toWorld(structure, hawse(found));
		this.depth = depthBelow(level, from);
		this.state = State.DROPPING;
		// Called after anchor is set, because setLowered returns early while anchor is null.
		setLowered(true);
		level.playSound(null, from.x, from.y, from.z, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 1.5f, 0.5f);
		return Component.translatable("zenderio.ship.anchor_down");
	}

	/** Distance down to the first solid block, or one past the search reach if there is none. */
	private static double depthBelow(ServerLevel level, Vec3 from) {
		ShipEnvironment world = ShipEnvironment.of(level);
		int x = Mth.floor(from.x);
		int z = Mth.floor(from.z);
		double reach = MAX_CHAIN + 1.0;
		// Searches from the block just below the hawse down to floor(from.y - 33) - 1 in the
		// hawse's column.
		for (int y = Mth.floor(from.y) - 1; y >= Mth.floor(from.y - reach) - 1; y--) {
			if (world.isSolid(x, y, z)) {
				// Distance from the hawse to the top face of the solid block. Example: hawse at
				// y=64.5 and solid at y=60 gives 64.5 - 61 = 3.5.
				return from.y - (y + 1);
			}
		}
		// Returns 34 when nothing is found; DROPPING then needs 33 blocks to hold, more than
		// MAX_CHAIN, so it ends in NO_BOTTOM.
		return reach + 1.0;
	}

	/**
	 * Per tick, server: pay out or weigh the chain, hold an anchored ship in place, and let
	 * the current carry an unanchored one. {@code playerDriving} weighs the anchor.
	 */
	void tick(ServerLevel level, ShipMotion motion, boolean playerDriving) {
		ShipStructure structure = this.ship.structure();
		// If the structure or the anchor block is gone, the anchor is dropped at once, with no
		// sound and no block change.
		if (this.anchor != null && (structure == null
			|| !(structure.stateAt(this.anchor).getBlock() instanceof AnchorBlock))) {
			this.anchor = null;
			this.state = State.STOWED;
			this.ship.setAnchorChain(0);
		}
		// Steering turns DROPPING, HOLDING and NO_BOTTOM into WEIGHING.
		if (playerDriving && this.state != State.STOWED && this.state != State.WEIGHING) {
			this.state = State.WEIGHING;  // steering weighs the anchor
		}
		float chain = this.ship.anchorChain();
		switch (this.state) {
			case DROPPING -> {
				chain = Math.min(chain + PAY_OUT, MAX_CHAIN);
				// Example: depth 3.5 gives reach 2.5; after five ticks the chain hits 2.5 and the
				// anchor holds. A depth under 1 gives reach 0, so it holds on the first tick.
				double reach = Math.max(0, this.depth - ANCHOR_HEIGHT);
				// The bottom check runs before the MAX_CHAIN check, so a bottom at exactly 32
				// blocks holds rather than reporting no bottom.
				if (chain >= reach) {
					chain = (float) reach;
					this.state = State.HOLDING;
					// The holding point is taken when the anchor bites, not when it was let go.
					this.holding = this.ship.pose().toWorld(structure, hawse(this.anchor));
					tell(level, Component.translatable("zenderio.ship.anchor_holding"));
				} else if (chain >= MAX_CHAIN) {
					this.state = State.NO_BOTTOM;
					tell(level, Component.translatable("zenderio.ship.anchor_no_bottom"));
				}
			}
			case HOLDING -> hold(motion, structure);
			case WEIGHING -> {
				chain = Math.max(0, chain - WEIGH);
				chainSound(level, structure);
				if (chain <= 0) {
					this.state = State.STOWED;
					this.holding = null;
					setLowered(false);
				}
			}
			default -> {}
		}
		// Written back every tick, even in states that leave the chain unchanged.
		this.ship.setAnchorChain(chain);

		// Unsteered ships that aren't held by the anchor drift with the current unless near shore.
		if (!playerDriving && this.state != State.HOLDING && !this.ship.isGhost()) {
			// sheltered is not saved, so after construction or load it is null and forces a check.
			if (this.sheltered == null || this.ship.tickCount % SHELTER_CHECK_TICKS == 0) {
				this.sheltered = ShipAssembler.isNearShore(level, this.ship);
			}
			if (!this.sheltered) drift(level, motion);
		}
	}

	private void chainSound(ServerLevel level, ShipStructure structure) {
		// Plays on every eighth tick only.
		if (this.anchor != null && this.ship.tickCount % 8 == 0) {
			Vec3 at = this.ship.pose().toWorld(structure, hawse(this.anchor));
			level.playSound(null, at.x, at.y, at.z, SoundEvents.CHAIN_STEP, SoundSource.BLOCKS, 0.8f, 0.7f);
		}
	}

	private void hold(ShipMotion motion, ShipStructure structure) {
		if (this.holding == null || this.anchor == null) {
			return;
		}
		Vec3 hawse = this.ship.pose().toWorld(structure, hawse(this.anchor));
		// Horizontal offset pointing from the current hawse toward the holding point.
		Vec3 offset = new Vec3(this.holding.x - hawse.x, 0, this.holding.z - hawse.z);
		// Example: 2.5 blocks off gives a stretch of 1.0 and a pull of 0.04 per tick toward the
		// holding point.
		double stretch = offset.length() - SCOPE;
		// Damp horizontal speed and turning; past the scope, pull back toward the holding point.
		Vec3 velocity = new Vec3(motion.velocity.x * SNUB, motion.velocity.y, motion.velocity.z * SNUB);
		if (stretch > 0) {
			Vec3 pull = offset.normalize().scale(stretch * PULL);
			velocity = velocity.add(pull.x, 0, pull.z);
		}
		motion.velocity = velocity;
		motion.yawRate *= (float) SNUB;
	}

	private void drift(ServerLevel level, ShipMotion motion) {
		Vec3 current = current(level);
		ShipPose pose = motion.pose;
		ShipPose carried = new ShipPose(pose.position().add(current.x, 0, current.z),
			pose.yaw(), pose.pitch(), pose.roll());
		// Drift moves the pose directly instead of the velocity, and skips any tick where the
		// moved pose would collide.
		if (!ShipPhysics.collides(this.ship.structure(), carried, ShipEnvironment.of(level))) {
			motion.pose = carried;
		}
	}

	/**
	 * The current's per-tick drift at the level's game time.
	 */
	public static Vec3 current(ServerLevel level) {
		// The angle swings in radians between 0.14 and 1.14 over one 72000-tick period, while the
		// speed stays at 0.012. At game time 0 the angle is 0.64, giving about (0.0096, 0,
		// 0.0072).
		double angle = 0.64 + 0.5 * Math.sin(level.getGameTime() / CURRENT_PERIOD_TICKS * (float) (2 * Math.PI));
		return new Vec3(Math.cos(angle) * CURRENT, 0, Math.sin(angle) * CURRENT);
	}

	/** Stows the anchor at once, without weighing it. */
	void stowNow() {
		// Does nothing when already stowed; the anchor cell is kept either way.
		if (this.state != State.STOWED) {
			this.state = State.STOWED;
			this.holding = null;
			this.ship.setAnchorChain(0);
			setLowered(false);
		}
	}

	private void setLowered(boolean lowered) {
		ShipStructure structure = this.ship.structure();
		if (this.anchor == null || structure == null) return;
		BlockState state = structure.stateAt(this.anchor);
		AnchorBlock.Rig rig = lowered ? AnchorBlock.Rig.LOWERED : AnchorBlock.Rig.STOWED;
		// The block is only rewritten when its rig actually differs.
		if (state.getBlock() instanceof AnchorBlock && state.getValue(AnchorBlock.RIG) != rig) {
			this.ship.changeBlocks(Map.of(this.anchor, state.setValue(AnchorBlock.RIG, rig)));
		}
	}

	private void tell(ServerLevel level, Component message) {
		Vec3 at = this.ship.position();
		for (ServerPlayer player : level.players()) {
			// Only players within 32 blocks of the ship's entity position get the overlay.
			if (player.position().closerThan(at, 32)) player.sendOverlayMessage(message);
		}
	}

	void save(ValueOutput output) {
		// State is stored by enum name; the chain length is not saved here.
		output.putString("anchor_state", this.state.name());
		output.storeNullable("anchor_pos", BlockPos.CODEC, this.anchor);
		output.putDouble("anchor_depth", this.depth);
		output.storeNullable("anchor_holding", Vec3.CODEC, this.holding);
	}

	void load(ValueInput input) {
		try {
			// A missing or unknown state name falls back to STOWED.
			this.state = State.valueOf(input.getStringOr("anchor_state", State.STOWED.name()));
		} catch (IllegalArgumentException e) {
			this.state = State.STOWED;
		}
		this.anchor = input.read("anchor_pos", BlockPos.CODEC).orElse(null);
		this.depth = input.getDoubleOr("anchor_depth", 0.0);
		this.holding = input.read("anchor_holding", Vec3.CODEC).orElse(null);
	}
}
