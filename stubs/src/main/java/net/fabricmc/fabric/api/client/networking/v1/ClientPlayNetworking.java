// Stand-in for Fabric API's ClientPlayNetworking: payload receivers on the client, and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    /** Registers the handler for a payload type; false if one was already registered. */
    public static synchronized <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.clientboundPlay().isRegistered(type)) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is not registered clientbound");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Sends the payload up the client's connection to the server. */
    public static void send(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " while not in game");
        }
        client.getConnection().handleCustomPayload(payload);
    }

    /** Hands a payload that arrived from the server to its receiver; unknown types are dropped. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(T payload, Minecraft client) {
        PlayPayloadHandler<T> handler;
        synchronized (ClientPlayNetworking.class) {
            handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        }
        if (handler != null) {
            handler.receive(payload, new Context(client, client.player));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** Which client received a payload, and its player. */
    public record Context(Minecraft client, LocalPlayer player) {
    }
}
