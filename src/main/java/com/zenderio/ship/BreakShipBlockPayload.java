/*
 * Network payload naming a block inside a ship: the ship by integer id and the cell by position.
 * Its codec writes the id as a variable-length int and then the position. It reads them back in
 * that order into the record, and type() identifies it under the break_ship_block id.
 */
package com.zenderio.ship;

import com.zenderio.Yarr;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record BreakShipBlockPayload(int shipId, BlockPos shipPos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BreakShipBlockPayload> TYPE =
        new CustomPacketPayload.Type<>(Yarr.id("break_ship_block"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BreakShipBlockPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BreakShipBlockPayload::shipId,
            BlockPos.STREAM_CODEC, BreakShipBlockPayload::shipPos,
            BreakShipBlockPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
