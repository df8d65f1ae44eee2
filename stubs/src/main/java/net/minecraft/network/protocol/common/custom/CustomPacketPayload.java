// Stand-in for Minecraft's CustomPacketPayload: a mod packet with a type id; its codec is registered per type.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The id a payload travels under. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
