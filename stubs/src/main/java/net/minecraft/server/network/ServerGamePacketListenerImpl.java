// Stand-in for Minecraft's ServerGamePacketListenerImpl: one player's in-process connection and movement checks.
package net.minecraft.server.network;

import java.util.function.Consumer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerGamePacketListenerImpl {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerGamePacketListenerImpl.class);
    public ServerPlayer player;
    private final MinecraftServer server;
    private final Consumer<CustomPacketPayload> client;
    /** The client's last move left the player in the air with nothing around; counted each tick while it lasts. */
    private boolean clientIsFloating;
    private int aboveGroundTickCount;

    /** Connects the player; payloads for the client are handed, decoded, to {@code client}. */
    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player, Consumer<CustomPacketPayload> client) {
        this.server = server;
        this.player = player;
        this.client = client;
        player.connection = this;
    }

    /** Sends a payload to the client through its clientbound stream codec. */
    public void send(CustomPacketPayload payload) {
        client.accept(PayloadTypeRegistry.clientboundPlay().transfer(payload));
    }

    /** A payload from the client: decoded through its serverbound codec, then given to its receiver. */
    public void handleCustomPayload(CustomPacketPayload payload) {
        CustomPacketPayload received = PayloadTypeRegistry.serverboundPlay().transfer(payload);
        ServerPlayNetworking.receive(received, new ServerPlayNetworking.Context(server, player));
    }

    /** The player typed a chat line: it goes to every player as the player's signed message. */
    public void handleChat(String message) {
        server.getPlayerList().broadcastChatMessage(new PlayerChatMessage(player.getUUID(), message), player,
                new ChatType.Bound(player.getName()));
    }

    /** Puts the player at the given place and facing, as a server-side teleport does. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.snapTo(x, y, z, yRot, xRot);
    }

    /**
     * The client says the player moved to (x, y, z). The server moves the player the same way; if
     * the squared distance between where the client and the server ended up is over the tolerance,
     * the move is rejected and the player put back. A player the move leaves in the air, not
     * falling, with no block around, is marked as floating.
     */
    public void handlePlayerPositionChange(double x, double y, double z, boolean onGround) {
        double startX = player.getX();
        double startY = player.getY();
        double startZ = player.getZ();
        player.move(MoverType.PLAYER, new Vec3(x - startX, y - startY, z - startZ));
        double dx = x - player.getX();
        double dy = y - player.getY();
        double dz = z - player.getZ();
        double error = dx * dx + dy * dy + dz * dz;
        if (error > 0.0625) {
            player.setPos(startX, startY, startZ);
            return;
        }
        player.setPos(x, y, z);
        // Whether the player floats goes by the server's own move, not by the client's word.
        clientIsFloating = !player.onGround() && y - startY >= -0.03125 && noBlocksAround(player);
        if (onGround && !player.onGround()) forceSendPlayerSupportBlocks();
        // As the game does, the server takes the client's word on whether the player stands on the ground.
        player.setOnGround(onGround);
    }

    /**
     * The connection's server tick: a player floating more than 80 ticks in a row is kicked, unless
     * the player may fly, rides something or sleeps.
     */
    public void tick() {
        if (clientIsFloating && !player.getAbilities().mayfly && !player.isPassenger() && !player.isSleeping()) {
            if (++aboveGroundTickCount > 80) {
                disconnect(Component.translatableWithFallback("multiplayer.disconnect.flying", "Flying is not enabled on this server"));
            }
        } else {
            clientIsFloating = false;
            aboveGroundTickCount = 0;
        }
    }

    /** Ends the connection: Fabric's disconnect listeners are told, then the player leaves the server. */
    public void disconnect(Component reason) {
        LOGGER.info("{} lost connection: {}", player.getName().getString(), reason.getString());
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, server);
        server.getPlayerList().remove(player);
    }

    /** Tells the client which block holds the player up; in-process, nothing needs sending. */
    private void forceSendPlayerSupportBlocks() {
    }

    /**
     * True when no block is in or just under the entity's box (grown by 1/16, reaching 0.55 down):
     * the game's test for a player floating too long.
     */
    private boolean noBlocksAround(Entity entity) {
        AABB box = entity.getBoundingBox().inflate(0.0625).expandTowards(0.0, -0.55, 0.0);
        Level level = entity.level();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) return false;
                }
            }
        }
        return true;
    }
}
