// Stand-in for Minecraft's ServerPlayer: the server's copy of a connected player, with its connection, stats and input.
package net.minecraft.server.level;

import java.util.Optional;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final StatsCounter stats = new StatsCounter();
    private Input lastClientInput = Input.EMPTY;
    private Optional<Parrot> shoulderLeft = Optional.empty();
    private Optional<Parrot> shoulderRight = Optional.empty();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** A connected player's movement is simulated by its client, not here. */
    @Override
    public boolean isLocalInstanceAuthoritative() {
        return false;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, level(), position(), this, 4);
    }

    public Input getLastClientInput() {
        return lastClientInput;
    }

    /** The keys the client last said it holds; its sneak key is the player's, as the input packet's handler sets it. */
    public void setLastClientInput(Input input) {
        this.lastClientInput = input;
        setShiftKeyDown(input.shift());
    }

    public Optional<Parrot> getShoulderParrotLeft() {
        return shoulderLeft;
    }

    public Optional<Parrot> getShoulderParrotRight() {
        return shoulderRight;
    }

    public void setShoulderParrotLeft(Optional<Parrot> parrot) {
        this.shoulderLeft = parrot;
    }

    @Override
    public void awardStat(Identifier stat) {
        awardStat(Stats.CUSTOM.get(stat));
    }

    @Override
    public void awardStat(Stat<?> stat, int amount) {
        stats.increment(stat, amount);
    }

    @Override
    public void resetStat(Stat<?> stat) {
        stats.setValue(stat, 0);
    }
}
