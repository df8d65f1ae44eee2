/*
 * Network payload naming a ship by its int id plus a block position. The codec writes the id as a
 * var-int, then the position, and rebuilds the record in that same order. TYPE ties the payload to
 * its registered channel id.
 */
package com.zenderio.ship;

import com.zenderio.Yarr;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record StartMiningShipBlockPayload(int shipId, BlockPos shipPos) implements CustomPacketPayload {
	public static final Type<StartMiningShipBlockPayload> TYPE = new Type<>(Yarr.id("start_mining_ship_block"));
	/**
	 * Field order in composite must match the constructor's parameter order.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, StartMiningShipBlockPayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, StartMiningShipBlockPayload::shipId,
			BlockPos.STREAM_CODEC, StartMiningShipBlockPayload::shipPos,
			StartMiningShipBlockPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
