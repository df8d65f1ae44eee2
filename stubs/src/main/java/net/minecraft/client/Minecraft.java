// Stand-in for Minecraft's client: one in-process instance holding the client level, local player and what the crosshair hits.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static @Nullable Minecraft instance;

    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    /** What the crosshair rests on, picked once per tick. */
    public @Nullable HitResult hitResult;
    /** While true, the game is paused: ticks skip the world. */
    public boolean pause;
    public final LevelExtractor levelExtractor = new LevelExtractor();
    private final ModelManager modelManager = new ModelManager();
    private final Camera camera = new Camera();
    private @Nullable LevelRenderer levelRenderer;
    private @Nullable ServerGamePacketListenerImpl connection;

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /**
     * Joins the in-process server as the given player: a client level showing the player's level,
     * a local player standing for it, and the player's connection, whose payloads reach this client.
     */
    public static Minecraft start(MinecraftServer server, ServerPlayer serverPlayer) {
        Minecraft client = getInstance();
        client.level = new ClientLevel(serverPlayer.level());
        client.player = new LocalPlayer(client.level, serverPlayer);
        client.connection = new ServerGamePacketListenerImpl(server, serverPlayer,
                payload -> ClientPlayNetworking.receive(payload, client));
        return client;
    }

    public @Nullable ServerGamePacketListenerImpl getConnection() {
        return connection;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public boolean isPaused() {
        return pause;
    }

    /** One client tick: the local player moves and reports to the server, then the crosshair is picked. */
    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (player != null && level != null && !pause) {
            player.setOldPosAndRot();
            player.tickCount++;
            player.tick();
            if (connection != null) {
                connection.handlePlayerPositionChange(player.getX(), player.getY(), player.getZ(), player.onGround());
            }
            hitResult = player.raycastHitResult(1.0F, player);
            level.tickParticles();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Renders one frame from the player's eyes: extraction, then every submit into a fresh collector. */
    public SubmitNodeCollector renderFrame(float partialTicks) {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        if (player == null || level == null) {
            return collector;
        }
        if (levelRenderer == null) {
            levelRenderer = new LevelRenderer(this);
        }
        camera.setup(player, partialTicks);
        levelRenderer.render(level, camera, partialTicks, new PoseStack(), collector);
        return collector;
    }
}
