/*
 * Network payload carrying which hand is used and two rotation angles, yRot then xRot. The hand
 * travels as a single boolean and is turned back into an InteractionHand by hand(). The codec
 * writes and reads the fields in declaration order under the cut_line type id.
 */
package com.zenderio.ship;

import com.zenderio.Yarr;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;

public record CutLinePayload(boolean offHand, float yRot, float xRot) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CutLinePayload> TYPE =
        new CustomPacketPayload.Type<>(Yarr.id("cut_line"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CutLinePayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.BOOL, CutLinePayload::offHand,
            ByteBufCodecs.FLOAT, CutLinePayload::yRot,
            ByteBufCodecs.FLOAT, CutLinePayload::xRot,
            CutLinePayload::new);

    public InteractionHand hand() {
        // A false flag always means the main hand.
        return offHand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
