// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with what permission; keeps its feedback.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType(
            new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final @Nullable ServerPlayer player;
    private final int permissionLevel;
    private final List<Component> feedback = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, @Nullable ServerPlayer player,
            int permissionLevel) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public @Nullable ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw NOT_PLAYER.create();
        return player;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /** Every success and failure message given to this source, in order. */
    public List<Component> feedback() {
        return feedback;
    }

    /** Tells the source; the ops broadcast flag has no one else to reach here. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        tell(message.get());
    }

    public void sendFailure(Component message) {
        tell(message);
    }

    /**
     * Every message is kept and sent straight to the player here, whereas Minecraft sends it to
     * the source's output and drops it when the source is silent.
     */
    private void tell(Component message) {
        feedback.add(message);
        if (player != null) player.sendSystemMessage(message);
    }
}
