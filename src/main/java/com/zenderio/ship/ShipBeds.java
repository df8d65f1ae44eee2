/*
 * Lets players sleep in beds that are part of a ship's structure. sleepIn maps the bed's head cell
 * to world space and runs the vanilla checks there: bed rule, reach and nearby monsters. It then
 * lays the player down and teleports them without setting a respawn point. under works back from a
 * sleeper to the ship bed beneath them. facing, lyingIn and risingFrom give world-space values for
 * a bed found that way.
 */
package com.zenderio.ship;

import com.zenderio.mixin.PlayerAccessor;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.attribute.BedRule;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.AbstractBedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Beds built into a ship: the vanilla bed rule, distance and nearby monsters are checked at the
 * bed's world position, then the player is laid down there. No respawn point is set at sea.
 */
public final class ShipBeds {
	/** Height above the bed block's bottom at which a sleeper lies. */
	private static final double LYING = 0.6875;
	/**
	 * Largest distance allowed between the player and the lying point.
	 */
	private static final double REACH = 3.5;
	/**
	 * Monster search half-extents: the box spans 16 blocks across and 10 up around the lying
	 * point.
	 */
	private static final double MONSTERS_ACROSS = 8;
	private static final double MONSTERS_UP = 5;

	/** One bed on a ship: the ship, its head cell, its state. */
	public record Aboard(PirateShip ship, BlockPos head, BlockState state) {}

	private ShipBeds() {
	}

	/** Lays {@code player} down in the ship bed at {@code pos}, or tells them why not. */
	public static void sleepIn(PirateShip ship, ServerPlayer player, BlockPos pos, BlockState state) {
		ServerLevel level = (ServerLevel) ship.level();
		ShipStructure structure = ship.structure();
		// The foot half steps once along FACING to reach the head cell.
		BlockPos pillow = state.getValue(AbstractBedBlock.PART) == BedPart.HEAD
			? pos : pos.relative(state.getValue(AbstractBedBlock.FACING));
		Vec3 lying = ship.pose().toWorld(structure, Vec3.atBottomCenterOf(pillow).add(0, LYING, 0));
		// The block at the lying point is used for the bed-rule lookup and as the sleeping
		// position.
		BlockPos where = BlockPos.containing(lying);
		if (player.isSleeping() || !player.isAlive()) {
			return;
		}
		BedRule rule = level.environmentAttributes().getValue(EnvironmentAttributes.BED_RULE, where);
		if (!rule.canSleep(level)) {
			player.sendOverlayMessage(rule.asProblem().message());
			return;
		}
		if (player.position().distanceTo(lying) > REACH) {
			player.sendOverlayMessage(Player.BedSleepingProblem.TOO_FAR_AWAY.message());
			return;
		}
		// Creative players skip the monster check.
		if (!player.isCreative() && !level.getEntitiesOfClass(Monster.class,
			new AABB(lying, lying).inflate(MONSTERS_ACROSS, MONSTERS_UP, MONSTERS_ACROSS),
			monster -> monster.isPreventingPlayerRest(level, player)).isEmpty()) {
			player.sendOverlayMessage(Player.BedSleepingProblem.NOT_SAFE.message());
			return;
		}
		// Riding ends before the move, so the vehicle does not carry the player off the bed.
		if (player.isPassenger()) {
			player.stopRiding();
		}
		player.setPos(lying);
		player.setPose(Pose.SLEEPING);
		player.setSleepingPos(where);
		player.setDeltaMovement(Vec3.ZERO);
		player.needsSync = true;
		player.resetStat(Stats.CUSTOM.get(Stats.TIME_SINCE_REST));
		((PlayerAccessor) player).zenderio$setSleepCounter(0);
		// Sends the new position to the client, since setPos alone only moves the server copy.
		player.connection.teleport(lying.x, lying.y, lying.z, player.getYRot(), player.getXRot());
		// Keeps the sleeper tied to the ship so they move with it.
		ShipCollision.markStanding(player, ship);
		player.awardStat(Stats.SLEEP_IN_BED);
		CriteriaTriggers.SLEPT_IN_BED.trigger(player);
		player.sendOverlayMessage(Component.translatable("zenderio.bed.no_spawn_at_sea"));
		// Lets the level count this player among its sleepers.
		level.updateSleepingPlayerList();
	}

	/**
	 * The ship bed under a sleeper: the first bed block in the cells around a point just below
	 * the sleeper's position, on any ship nearby.
	 */
	public static @Nullable Aboard under(LivingEntity sleeper) {
		// Ships are searched within the sleeper's box grown by 2 blocks.
		for (PirateShip ship : ShipCollision.shipsNear(sleeper.level(), sleeper.getBoundingBox().inflate(2))) {
			ShipStructure structure = ship.structure();
			Vec3 at = ship.pose().toShip(structure, sleeper.position());
			// Looks 0.4 below the sleeper in ship space and then searches the 3x3x3 cube around
			// that cell, taking the first bed found.
			BlockPos below = BlockPos.containing(at.x, at.y - 0.4, at.z);
			for (BlockPos pos : BlockPos.betweenClosed(below.offset(-1, -1, -1), below.offset(1, 1, 1))) {
				BlockState state = structure.stateAt(pos);
				if (state.getBlock() instanceof AbstractBedBlock) {
					BlockPos head = state.getValue(AbstractBedBlock.PART) == BedPart.HEAD
						? pos.immutable() : pos.relative(state.getValue(AbstractBedBlock.FACING));
					return new Aboard(ship, head, state);
				}
			}
		}
		return null;
	}

	/** The bed's facing, rotated with the ship into world space. */
	public static Direction facing(Aboard bed) {
		ShipStructure structure = bed.ship().structure();
		// The bed's facing as a unit vector, rotated by the ship and snapped to the nearest
		// direction.
		Vec3 along = Vec3.atLowerCornerOf(bed.state().getValue(AbstractBedBlock.FACING).getUnitVec3i());
		return Direction.getApproximateNearest(ShipPose.rotate(bed.ship().pose().rotation(structure), along));
	}

	/** The world-space lie of a sleeper in this bed -- what {@link #sleepIn} teleports them to. */
	public static Vec3 lyingIn(Aboard bed) {
		return bed.ship().pose().toWorld(bed.ship().structure(),
			Vec3.atBottomCenterOf(bed.head()).add(0, LYING, 0));
	}

	/**
	 * The world-space point a sleeper rises from, slightly below {@link #lyingIn}.
	 */
	public static Vec3 risingFrom(Aboard bed) {
		// Sits 0.115 below the LYING height of 0.6875.
		return bed.ship().pose().toWorld(bed.ship().structure(),
			Vec3.atBottomCenterOf(bed.head()).add(0, 0.5725, 0));
	}
}
