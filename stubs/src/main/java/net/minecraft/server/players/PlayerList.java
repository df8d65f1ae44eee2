// Stand-in for Minecraft's PlayerList: the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import org.jspecify.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /**
     * Adds the player to the list and to its level. A joining player is connected; until a client
     * takes over the connection, what is sent to it goes nowhere.
     */
    public void addPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        if (player.connection == null) new ServerGamePacketListenerImpl(server, player, payload -> { });
        players.add(player);
        player.level().addFreshEntity(player);
    }

    /** The player leaves the list and the level. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    public @Nullable ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    /** Shows a player's chat line to every player, then tells Fabric's chat listeners. */
    public void broadcastChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound type) {
        Component line = Component.translatableWithFallback("chat.type.text", "<%s> %s", type.name(), message.signedContent());
        for (ServerPlayer player : players) player.sendSystemMessage(line);
        ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(message, sender, type);
    }
}
