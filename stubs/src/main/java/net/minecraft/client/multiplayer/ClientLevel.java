// Stand-in for Minecraft's ClientLevel: the in-process client's view of a server level, with its own particles and sounds.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.jspecify.annotations.Nullable;

public class ClientLevel extends Level {
    private final Level server;
    /** Live particles made by the registered providers; the plain record of each add is in {@code particles}. */
    public final List<net.minecraft.client.particle.Particle> activeParticles = new ArrayList<>();

    /** A client view of the server's level: blocks, block entities, entities, light and time are the server's. */
    public ClientLevel(Level server) {
        super(server.dimension(), server.registryAccess(), true);
        this.server = server;
        server.blockChangeListeners.add((pos, old, now, flags) ->
                Minecraft.getInstance().levelExtractor.blockChanged(pos, flags));
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return server.getChunk(chunkX, chunkZ);
    }

    @Override
    public ChunkSource getChunkSource() {
        return server.getChunkSource();
    }

    @Override
    public Iterable<Entity> getAllEntities() {
        return server.getAllEntities();
    }

    @Override
    public @Nullable Entity getEntity(int id) {
        return server.getEntity(id);
    }

    @Override
    public @Nullable Entity getEntity(UUID uuid) {
        return server.getEntity(uuid);
    }

    @Override
    public List<? extends Player> players() {
        return server.players();
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public long getDayTime() {
        return server.getDayTime();
    }

    @Override
    public LevelLightEngine getLightEngine() {
        return server.getLightEngine();
    }

    /** Records the particle, and makes a live one when its type has a provider. */
    @Override
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        super.addParticle(options, x, y, z, dx, dy, dz);
        ParticleProvider<ParticleOptions> provider = provider(options.getType());
        if (provider != null) {
            net.minecraft.client.particle.Particle particle = provider.createParticle(options, this, x, y, z, dx, dy, dz,
                    getRandom());
            if (particle != null) {
                activeParticles.add(particle);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static @Nullable ParticleProvider<ParticleOptions> provider(ParticleType<?> type) {
        return (ParticleProvider<ParticleOptions>) ParticleProviderRegistry.getInstance().get((ParticleType<ParticleOptions>) type);
    }

    /** Ticks every live particle and drops the dead ones. */
    public void tickParticles() {
        for (net.minecraft.client.particle.Particle particle : new ArrayList<>(activeParticles)) {
            particle.tick();
        }
        activeParticles.removeIf(particle -> !particle.isAlive());
    }
}
