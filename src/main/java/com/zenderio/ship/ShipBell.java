/*
 * Rings a bell that is part of a ship. ring does nothing off the server or without a structure.
 * Otherwise it plays the sound at the bell's world centre, emits a block-change game event, works
 * out the side struck, and sends a Rung payload carrying the ship id, ship-space cell and side to
 * every player tracking the ship.
 */
package com.zenderio.ship;

import com.zenderio.Yarr;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Bells on ships: ringing one plays the bell sound at its world position, emits a game event and
 * sends {@link Rung} to every player tracking the ship.
 */
public final class ShipBell {
	private ShipBell() {
	}

	/** @param ship the entity id of the ship  @param pos the bell's position in ship space
	 *  @param struck the side struck, in ship space. */
	public record Rung(int ship, BlockPos pos, Direction struck) implements CustomPacketPayload {
		public static final Type<Rung> TYPE = new Type<>(Yarr.id("ship_bell_rung"));
		/**
		 * Fields are encoded in the order ship, pos, struck and decoded in the same order.
		 */
		public static final StreamCodec<FriendlyByteBuf, Rung> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, Rung::ship,
			BlockPos.STREAM_CODEC, Rung::pos,
			Direction.STREAM_CODEC, Rung::struck,
			Rung::new);

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/** Ring the {@code pos} bell on {@code ship}: the sound, the game event, and the packet. */
	public static void ring(PirateShip ship, BlockPos pos, @Nullable Player ringer) {
		if (!(ship.level() instanceof ServerLevel level) || ship.structure() == null) {
			return;
		}
		Vec3 at = ship.pose().toWorld(ship.structure(), Vec3.atCenterOf(pos));
		level.playSound(null, at.x, at.y, at.z, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 2.0f, 1.0f);
		level.gameEvent(ringer, GameEvent.BLOCK_CHANGE, at);
		// NORTH is the side used when no player rang the bell.
		Direction struck = Direction.NORTH;
		if (ringer != null) {
			ringer.awardStat(Stats.BELL_RING);
			// Side struck: the ringer's dominant horizontal direction from the bell, in ship space.
			Vec3 from = ship.pose().toShip(ship.structure(), ringer.position()).subtract(Vec3.atCenterOf(pos));
			// Example: an offset of (2, 0, -1) gives EAST; equal sizes such as (1, 0, 1) fall to
			// the z axis and give SOUTH.
			struck = Math.abs(from.x) > Math.abs(from.z)
				? (from.x > 0 ? Direction.EAST : Direction.WEST)
				: (from.z > 0 ? Direction.SOUTH : Direction.NORTH);
		}
		// The cell is copied so the payload cannot share a mutable position with the caller.
		Rung rung = new Rung(ship.getId(), pos.immutable(), struck);
		for (ServerPlayer player : PlayerLookup.tracking(ship)) {
			ServerPlayNetworking.send(player, rung);
		}
	}
}
