// Stand-in for Fabric's ServerPlayNetworking: payload receivers on the server, and sending to a player.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    /** Registers the handler for a payload type; false if one was already registered. */
    public static synchronized <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.serverboundPlay().isRegistered(type)) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is not registered serverbound");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Sends the payload down the player's connection to their client. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(payload);
    }

    /** Hands a payload that arrived from a client to its receiver; unknown types are dropped. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(T payload, Context context) {
        PlayPayloadHandler<T> handler;
        synchronized (ServerPlayNetworking.class) {
            handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        }
        if (handler != null) handler.receive(payload, context);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** Who sent a payload, and on which server. */
    public record Context(MinecraftServer server, ServerPlayer player) {
    }
}
