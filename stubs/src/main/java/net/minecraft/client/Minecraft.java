// Stand-in for Minecraft's client: one in-process instance holding the client level, local player and what the crosshair hits.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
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
    /** The attack and use keys: presses not yet handled, and whether attack is held down. */
    public int attackPresses;
    public int usePresses;
    public boolean attackHeld;
    /** The block a held attack is breaking, and how far (1 breaks it). */
    private @Nullable BlockPos destroying;
    private float destroyProgress;
    public final LevelExtractor levelExtractor = new LevelExtractor();
    private final ModelManager modelManager = new ModelManager();
    private final Camera camera = new Camera();
    public @Nullable LevelRenderer levelRenderer;
    /** The screen over the world: the one made for the menu the server opened, if any. */
    public @Nullable Screen screen;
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

    /** One client tick: the server's news is taken in, the local player and the entities move, then the crosshair is picked. */
    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (player != null && level != null && !pause) {
            level.syncFromServer();
            syncMenu(connection.player.containerMenu);
            player.setOldPosAndRot();
            player.tickCount++;
            player.tick();
            level.tickEntities();
            if (connection != null) {
                player.sendPosition(connection);
            }
            hitResult = player.raycastHitResult(1.0F, player);
            handleKeybinds();
            level.tickParticles();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /**
     * What the game's open-screen, container-data and close packets do: a menu the server opened gets
     * a client copy of its type and id and the screen registered for that type; its data values are
     * copied over each tick; once the server closed it, the screen closes.
     */
    private void syncMenu(@Nullable AbstractContainerMenu theirs) {
        if (theirs == null) {
            player.containerMenu = null;
            screen = null;
            return;
        }
        if (player.containerMenu == null || player.containerMenu.containerId != theirs.containerId) {
            player.containerMenu = theirs.getType().create(theirs.containerId, player.getInventory());
            screen = MenuScreens.create(theirs.getType(), player.containerMenu, player.getInventory(), connection.player.menuTitle);
            // laid out in a 1280 by 720 window at GUI scale 3
            if (screen != null) screen.init(427, 240);
        }
        theirs.copyDataTo(player.containerMenu);
    }

    /** Attack presses, then use presses, then the held attack, unless a press already broke a block. */
    private void handleKeybinds() {
        boolean broke = false;
        for (; attackPresses > 0; attackPresses--) broke |= startAttack();
        for (; usePresses > 0; usePresses--) startUseItem();
        continueAttack(!broke && attackHeld);
    }

    /** An attack press: the entity aimed at is hit, a block starts breaking (at once in creative). True if it broke. */
    private boolean startAttack() {
        ServerPlayer self = connection.player;
        boolean broke = false;
        destroying = null;
        if (hitResult instanceof EntityHitResult hit) {
            // the packet names the entity by id; the server acts on its own copy
            Entity target = self.level().getEntity(hit.getEntity().getId());
            if (target != null) self.attack(target);
        } else if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                && !level.getBlockState(hit.getBlockPos()).isAir()) {
            destroying = hit.getBlockPos();
            destroyProgress = 0.0F;
            if (player.isCreative()) broke = self.gameMode.destroyBlock(destroying);
        }
        player.swing(InteractionHand.MAIN_HAND);
        return broke;
    }

    /** Each tick: while attack is held on a block, breaking it goes on until it breaks; else it stops. */
    private void continueAttack(boolean held) {
        if (!held || !(hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK
                || level.getBlockState(hit.getBlockPos()).isAir()) {
            destroying = null;
            return;
        }
        BlockPos pos = hit.getBlockPos();
        if (!pos.equals(destroying)) {
            destroying = pos;
            destroyProgress = 0.0F;
        }
        destroyProgress += level.getBlockState(pos).getDestroyProgress(player, level, pos);
        if (destroyProgress >= 1.0F) {
            connection.player.gameMode.destroyBlock(pos);
            destroying = null;
        }
        player.swing(InteractionHand.MAIN_HAND);
    }

    /** A use press: each hand in turn uses the entity or block aimed at, else its item; the first that acts ends it. */
    private void startUseItem() {
        ServerPlayer self = connection.player;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = self.getItemInHand(hand);
            InteractionResult used = InteractionResult.PASS;
            if (hitResult instanceof EntityHitResult hit) {
                Entity target = self.level().getEntity(hit.getEntity().getId());
                if (target != null) used = self.interactOn(target, hand, hit.getLocation().subtract(hit.getEntity().position()));
            } else if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                used = self.gameMode.useItemOn(self, self.level(), stack, hand, hit);
            }
            if (!used.consumesAction() && !stack.isEmpty()) used = self.gameMode.useItem(self, self.level(), stack, hand);
            if (used.consumesAction()) {
                player.swing(hand);
                return;
            }
        }
    }

    /** Renders one frame from the player's eyes: extraction, then every submit into a fresh collector, then the open screen. */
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
        if (screen != null) screen.extractRenderState(collector.gui, 0, 0, partialTicks);
        return collector;
    }
}
