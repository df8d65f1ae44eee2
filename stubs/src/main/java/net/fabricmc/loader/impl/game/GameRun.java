// Stand-in for the game's side of the start: a server with its overworld, one player and the in-process client, driven by commands on standard input.
package net.fabricmc.loader.impl.game;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Loaded through the launcher's class loader (so it sees the mixins applied). Each line read is a
 * command, run as the player; then the server and client tick for a second (20 ticks) and what the
 * player was told in that time is printed, one message a line, translated. The end of input is
 * the player quitting the game.
 */
public final class GameRun {
    private GameRun() {}

    public static void run(InputStream in, PrintStream out) throws IOException {
        MinecraftServer server = new MinecraftServer();
        // Building the command tree fires CommandRegistrationCallback, as a starting server does.
        Commands commands = server.getCommands();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), "Player");
        player.snapTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        player.getAbilities().instabuild = true;
        player.getAbilities().mayfly = true;
        server.getPlayerList().addPlayer(player);
        Minecraft client = Minecraft.start(server, player);
        out.println("Type commands, one a line (the leading slash may be left out); end of input stops.");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            line = line.strip();
            if (line.isEmpty()) continue;
            commands.performPrefixedCommand(player.createCommandSourceStack(), line);
            for (int tick = 0; tick < 20; tick++) {
                server.tickServer();
                client.tick();
            }
            for (Component message : player.receivedMessages()) out.println(message.getString());
            player.receivedMessages().clear();
            out.flush();
        }
        player.connection.disconnect(Component.translatableWithFallback("multiplayer.disconnect.quitting", "Quitting"));
    }
}
