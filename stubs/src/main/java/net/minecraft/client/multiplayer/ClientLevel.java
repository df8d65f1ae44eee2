// Stand-in for Minecraft's ClientLevel: the in-process client's view of a server level, with client copies of its entities and its own particles.
package net.minecraft.client.multiplayer;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class ClientLevel extends Level {
    private final Level server;
    /** Where each server entity was when this client last heard of it. */
    private final Map<Integer, Vec3> sent = new HashMap<>();
    /** Live particles made by the registered providers; the plain record of each add is in {@code particles}. */
    public final List<net.minecraft.client.particle.Particle> activeParticles = new ArrayList<>();
    /** The server's block changes not yet handed on: the game sends a tick's changes at its end, after its new entities. */
    private final List<Runnable> blockChanges = new ArrayList<>();

    /** A client view of the server's level: blocks, block entities, light and time are the server's; entities are copies. */
    public ClientLevel(Level server) {
        super(server.dimension(), server.registryAccess(), true);
        this.server = server;
        server.blockChangeListeners.add((pos, old, now, flags) -> {
            BlockPos at = pos.immutable();
            blockChanges.add(() -> Minecraft.getInstance().levelExtractor.blockChanged(at, flags));
        });
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return server.getChunk(chunkX, chunkZ);
    }

    @Override
    public ChunkSource getChunkSource() {
        return server.getChunkSource();
    }

    /**
     * What the server's entity tracking sends, handled as the game does: each new server entity
     * (players aside: the local player stands for its own) gets a client copy of its type, placed by
     * recreateFromPacket and given its synced data; later, changed data is assigned and a move is
     * interpolated to; a copy whose entity is gone is removed. Values cross through their codecs.
     * Then the block changes made since are handed on.
     */
    public void syncFromServer() {
        Set<Integer> seen = new HashSet<>();
        for (Entity theirs : server.getAllEntities()) {
            if (theirs instanceof Player) continue;
            seen.add(theirs.getId());
            Entity mine = getEntity(theirs.getId());
            if (mine == null) {
                mine = theirs.getType().create(this, EntitySpawnReason.LOAD);
                if (mine == null) continue;
                mine.recreateFromPacket(new ClientboundAddEntityPacket(theirs));
                theirs.getEntityData().packDirty();
                mine.getEntityData().assignValues(wire(theirs.getEntityData().getNonDefaultValues()));
                addFreshEntity(mine);
                sent.put(theirs.getId(), theirs.position());
            } else {
                mine.getEntityData().assignValues(wire(theirs.getEntityData().packDirty()));
                if (!theirs.position().equals(sent.put(theirs.getId(), theirs.position()))) {
                    mine.moveOrInterpolateTo(theirs.position(), theirs.getYRot(), theirs.getXRot());
                }
            }
        }
        for (Entity mine : getAllEntities()) {
            if (!seen.contains(mine.getId())) mine.discard();
        }
        blockChanges.forEach(Runnable::run);
        blockChanges.clear();
    }

    private List<SynchedEntityData.DataValue<?>> wire(List<SynchedEntityData.DataValue<?>> values) {
        List<SynchedEntityData.DataValue<?>> out = new ArrayList<>();
        for (SynchedEntityData.DataValue<?> value : values) out.add(wire(value));
        return out;
    }

    private <T> SynchedEntityData.DataValue<T> wire(SynchedEntityData.DataValue<T> value) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        value.serializer().codec().encode(buf, value.value());
        return new SynchedEntityData.DataValue<>(value.id(), value.serializer(), value.serializer().codec().decode(buf));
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
