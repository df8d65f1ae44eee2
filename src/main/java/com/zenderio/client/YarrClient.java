/*
 * Hooks the mod's client side into the game once at start-up: a per-tick handler that makes a
 * tipsy player drift, a per-tick handler for ship wakes, the foam particle provider, the two mint
 * screens, and the renderers for cannonballs, ships, flag blocks, tentacles and the kraken. Only
 * applyTipsyDrift is worked out here; every other handler is a constructor or static method passed
 * to the game's registries, which call it when the matching particle, menu, entity or block entity
 * shows up.
 */
package com.zenderio.client;

import com.zenderio.cannon.ModCannon;
import com.zenderio.client.kraken.KrakenRenderer;
import com.zenderio.client.kraken.TentacleRenderer;
import com.zenderio.client.mint.CofferScreen;
import com.zenderio.client.mint.CoinPressScreen;
import com.zenderio.client.ship.FlagRenderer;
import com.zenderio.client.ship.FoamParticle;
import com.zenderio.client.ship.RiggingRenderer;
import com.zenderio.client.ship.ShipBells;
import com.zenderio.client.ship.ShipRenderer;
import com.zenderio.client.ship.ShipWake;
import com.zenderio.effect.ModEffects;
import com.zenderio.effect.TipsyEffect;
import com.zenderio.kraken.ModKraken;
import com.zenderio.mint.ModMint;
import com.zenderio.ship.ModParticles;
import com.zenderio.ship.ModShips;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Client-side hookup: the tipsy drift, particles, screens and renderers.
 */
public class YarrClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Runs at the end of every client tick, so the drift is added after the game has read this
        // tick's input.
        ClientTickEvents.END_CLIENT_TICK.register(YarrClient::applyTipsyDrift);
        // ship wakes
        ClientTickEvents.END_CLIENT_TICK.register(ShipWake::tick);
        // foam particles
        ParticleProviderRegistry.getInstance().register(ModParticles.FOAM, FoamParticle.Provider::new);
        // The game opens these screens when a menu of the matching type is opened, so each menu
        // type needs its screen registered before it can be shown.
        MenuScreens.register(ModMint.COIN_PRESS_MENU, CoinPressScreen::new);
        MenuScreens.register(ModMint.COFFER_MENU, CofferScreen::new);
        // a cannonball is drawn like any thrown item
        EntityRenderers.register(ModCannon.CANNONBALL_ENTITY, ThrownItemRenderer::new);
        // the ship's hull, her flag block, her rigging and her bells
        EntityRenderers.register(ModShips.SHIP, ShipRenderer::new);
        BlockEntityRenderers.register(ModShips.FLAG_ENTITY, FlagRenderer::new);
        // Rigging and bells are set up through their own init calls rather than through a renderer
        // registry.
        RiggingRenderer.init();
        ShipBells.init();
        // the kraken: her arms and her bulk
        EntityRenderers.register(ModKraken.TENTACLE, TentacleRenderer::new);
        EntityRenderers.register(ModKraken.KRAKEN, KrakenRenderer::new);
    }

    /**
     * Nudges the local player off course while tipsy, but only while walking on the ground
     * and trying to move.
     */
    private static void applyTipsyDrift(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        // The player is null while no world is loaded, and drifting is skipped while paused,
        // airborne or flying, so jumps and creative flight stay straight.
        if (player == null || minecraft.isPaused() || !player.onGround() || player.getAbilities().flying) {
            return;
        }
        MobEffectInstance tipsy = player.getEffect(ModEffects.TIPSY);
        // A zero-length move vector means no movement key is held, so a tipsy player standing
        // still is never pushed.
        if (tipsy == null || player.input.getMoveVector().lengthSquared() <= 0.0F) {
            return;
        }
        // added to the player's own motion this client tick
        player.addDeltaMovement(TipsyEffect.drift(player, tipsy.getAmplifier()));
    }
}
