// Stand-in for Fabric's ServerMessageEvents: called after a player's chat message is sent.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;

/**
 * Only CHAT_MESSAGE is declared here; Fabric's class also has game and command message events.
 */
public final class ServerMessageEvents {
    public static final Event<ChatMessage> CHAT_MESSAGE = EventFactory.createArrayBacked(ChatMessage.class,
            listeners -> (message, sender, params) -> {
                for (ChatMessage listener : listeners) listener.onChatMessage(message, sender, params);
            });

    private ServerMessageEvents() {
    }

    @FunctionalInterface
    public interface ChatMessage {
        void onChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params);
    }
}
