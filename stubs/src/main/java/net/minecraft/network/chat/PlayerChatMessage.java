// Stand-in for Minecraft's PlayerChatMessage: what a player said in chat.
package net.minecraft.network.chat;

import java.util.UUID;

public record PlayerChatMessage(UUID sender, String signedContent) {
}
