// Stand-in for Minecraft's ChatType: the kind of chat line; Bound carries the sender's shown name.
package net.minecraft.network.chat;

public final class ChatType {
    private ChatType() {
    }

    /** A chat type bound to the sender's name, as handed to chat listeners. */
    public record Bound(Component name) {
    }
}
