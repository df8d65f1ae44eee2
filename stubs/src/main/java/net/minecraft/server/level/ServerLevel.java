// Stand-in for Minecraft's ServerLevel: the server side of a level; its server, players, game rules, particles, explosions and tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/**
 * A level whose players() and getEntities scan the whole inherited entity list on each call, and
 * whose game rules, difficulty and structure templates come from the server.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureManager structureManager = new StructureManager(this);
    private final Map<MapId, MapItemSavedData> maps = new HashMap<>();
    private @Nullable PoiManager poiManager;
    private int nextMapId;
    /** Whether everyone asleep has been counted; set by updateSleepingPlayerList. */
    private boolean allPlayersSleeping;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    public GameRules getGameRules() {
        return server.getGameRules();
    }

    @Override
    public Difficulty getDifficulty() {
        return server.getDifficulty();
    }

    @Override
    public void onBlockStateChange(BlockPos pos, BlockState old, BlockState now) {
        getPoiManager().blockChanged(pos, now);
    }

    public PoiManager getPoiManager() {
        if (poiManager == null) poiManager = new PoiManager(this);
        return poiManager;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public StructureTemplateManager getStructureTemplateManager() {
        return server.getStructureManager();
    }

    /** The overworld's clock, whichever level asks. */
    @Override
    public long getOverworldClockTime() {
        return server.overworld().getDayTime();
    }

    /** Sends particles to the clients in range; the stand-in records them. */
    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new Particle(options, x, y, z, count, dx, dy, dz, speed));
        // This returns the requested count, where Minecraft returns how many players the particles
        // were sent to; here nothing is sent.
        return count;
    }

    /** Counts sleepers; when every player lies in bed, night passes on the next tick. */
    public void updateSleepingPlayerList() {
        List<ServerPlayer> players = players();
        allPlayersSleeping = !players.isEmpty() && players.stream().allMatch(p -> p.isSleeping() || p.isSpectator());
    }

    @Override
    public ServerExplosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        ServerExplosion explosion = new ServerExplosion(this, source, new Vec3(x, y, z), radius, interaction != ExplosionInteraction.NONE);
        explosion.explode();
        return explosion;
    }

    /** Every entity of the type that passes the filter. */
    public <T extends Entity> List<? extends T> getEntities(EntityType<T> type, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity.getType() == type) {
                @SuppressWarnings("unchecked") T cast = (T) entity;
                if (filter.test(cast)) found.add(cast);
            }
        }
        return found;
    }

    public MapId getFreeMapId() {
        // Unlike Minecraft, which keeps this counter in saved data, the stub keeps it in each
        // level and starts it at 0.
        return new MapId(nextMapId++);
    }

    public void setMapData(MapId id, MapItemSavedData data) {
        maps.put(id, data);
    }

    /** One game tick: time, sleeping, scheduled block and fluid ticks, entities, block entities. */
    public void tick(BooleanSupplier haveTime) {
        gameTime++;
        if (getGameRules().get(GameRules.ADVANCE_TIME)) dayTime++;
        // Unlike Minecraft, every player must sleep, not just the share the sleep-percentage rule
        // sets, and the weather is left as it is when the night is skipped.
        if (allPlayersSleeping && players().stream().allMatch(p -> p.isSleeping() && p.isSleepingLongEnough() || p.isSpectator())) {
            dayTime = dayTime + 24000L - dayTime % 24000L;
            for (ServerPlayer player : players()) if (player.isSleeping()) player.stopSleeping();
            allPlayersSleeping = false;
        }
        runBlockTicks(this);
        tickEntities();
        tickBlockEntities();
    }
}
