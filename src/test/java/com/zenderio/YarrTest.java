/*
 * Job 1, start-up: Fabric (the stand-in's Launch) applies the mixin configs and calls both
 * entrypoints; afterwards every registry, command and client hook of the mod must be in place.
 */
package com.zenderio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.client.mint.CofferScreen;
import com.zenderio.mint.CofferMenu;
import com.zenderio.mint.ModMint;
import com.zenderio.ship.ModParticles;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.loader.impl.launch.Launch;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Inventory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class YarrTest {

    /**
     * Runs once before every test in the class, so registries and client hooks exist before any
     * assertion reads them.
     */
    @BeforeAll
    static void start() {
        Launch.start();
    }

    /**
     * Keeps only the mod's own entries and returns bare paths, so the names below are written
     * without the namespace and vanilla entries never count.
     */
    private static Set<String> ours(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(Yarr.MOD_ID))
                .map(Identifier::getPath).collect(Collectors.toSet());
    }

    @Test
    void startUpRegistersEverything() {
        // A list, not a set, so the main entrypoint must run before the client one and no third
        // entrypoint may be called.
        assertEquals(List.of("com.zenderio.Yarr", "com.zenderio.client.YarrClient"), Launch.entrypointsCalled());
        // Blocks, items and game rules use containsAll, so extra registrations still pass; the
        // exact sets below fail on any entry added or dropped.
        assertTrue(ours(BuiltInRegistries.BLOCK).containsAll(Set.of("helm", "anchor", "cannon", "coin_press", "coffer",
                "treasure_chest", "gangplank", "hammock", "ratlines", "jolly_roger", "shipwright_table")));
        assertTrue(ours(BuiltInRegistries.ITEM).containsAll(Set.of("rum", "musket", "flintlock_pistol", "cutlass",
                "cannonball", "gold_doubloon", "cursed_doubloon", "ship_order", "helm")));
        // Must list the same four names the renderer loop checks, or a new entity could go without
        // a renderer unnoticed.
        assertEquals(Set.of("cannonball", "ship", "kraken", "kraken_tentacle"), ours(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(Set.of("tipsy", "scurvy"), ours(BuiltInRegistries.MOB_EFFECT));
        assertEquals(Set.of("coffer", "coin_press"), ours(BuiltInRegistries.MENU));
        assertEquals(Set.of("foam"), ours(BuiltInRegistries.PARTICLE_TYPE));
        assertTrue(ours(BuiltInRegistries.GAME_RULE).containsAll(Set.of("cannonballs_break_wood", "ghost_ships",
                "village_raids", "shipyard_bundled_ships")));

        // Commands reach the dispatcher through CommandRegistrationCallback when the server builds it.
        var root = new MinecraftServer().getCommands().getDispatcher().getRoot();
        // Both roots exist only if the registration callback ran while this fresh server built its
        // dispatcher.
        assertNotNull(root.getChild("zenderio"));
        assertNotNull(root.getChild("parrot"));

        // Client: a renderer for each of the mod's entities, the coffer's screen, the foam provider.
        var renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(new ModelManager()));
        for (String entity : List.of("cannonball", "ship", "kraken", "kraken_tentacle")) {
            // The entity name is the failure message, so a missing renderer names its entity.
            assertTrue(renderers.containsKey(BuiltInRegistries.ENTITY_TYPE.getValue(Yarr.id(entity))), entity);
        }
        // One inventory backs both the menu and the screen, as when a player opens the coffer.
        Inventory inventory = new Inventory(null);
        // The instanceof test also fails when no screen factory is registered for the coffer menu
        // type.
        assertTrue(MenuScreens.create(ModMint.COFFER_MENU, new CofferMenu(0, inventory), inventory,
                Component.literal("coffer")) instanceof CofferScreen);
        // Only a provider registered by the client entrypoint makes this non-null.
        assertNotNull(ParticleProviderRegistry.getInstance().get(ModParticles.FOAM));
    }
}
