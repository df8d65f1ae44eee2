// Stand-in for Minecraft's Level: a flat sea of chunks holding block states and block entities, a list of entities, scheduled ticks, weather and time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.attribute.EnvironmentAttributeReader;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraft.world.ticks.ScheduledTick;
import net.minecraft.world.ticks.TickPriority;
import org.jspecify.annotations.Nullable;

public abstract class Level implements LevelAccessor, AttachmentTarget {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    /** Top of the stand-in sea floor; water fills the blocks above it up to the sea level. */
    public static final int SEA_FLOOR = 40;

    protected final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    private final RegistryAccess registryAccess;
    /**
     * Every level, nether and end included, reports the overworld dimension type here, whereas
     * Minecraft gives each dimension its own type.
     */
    private final DimensionType dimensionType = DimensionType.OVERWORLD;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final List<Entity> pendingEntities = new ArrayList<>();
    private boolean tickingEntities;
    private final Map<BlockEntity, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();
    private long subTickCount;
    private final WorldBorder worldBorder = new WorldBorder();
    private final LevelLightEngine lightEngine = new LevelLightEngine(this);
    private final BiomeManager biomeManager = new BiomeManager(this::getUncachedNoiseBiome);
    private @Nullable Holder<Biome> biome;
    private @Nullable DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;
    protected Difficulty difficulty = Difficulty.NORMAL;

    /** The particles shown here, for tests and the in-process client to read. */
    public final List<Particle> particles = new ArrayList<>();
    /** Told of every block change here, e.g. by a client that redraws. */
    public final List<BlockChangeListener> blockChangeListeners = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    public record Particle(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
    }

    @FunctionalInterface
    public interface BlockChangeListener {
        void blockChanged(BlockPos pos, BlockState old, BlockState now, int flags);
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }

    // ---- the flat sea ----

    /** The generated world: bedrock at the bottom, stone, a sand floor at SEA_FLOOR, water up to the sea level, air above. */
    public BlockState generatedState(int x, int y, int z) {
        if (y < getMinY() || y > getMaxY()) return Blocks.AIR.defaultBlockState();
        if (y == getMinY()) return Blocks.BEDROCK.defaultBlockState();
        if (y < SEA_FLOOR) return Blocks.STONE.defaultBlockState();
        if (y == SEA_FLOOR) return Blocks.SAND.defaultBlockState();
        if (y < getSeaLevel()) return Blocks.WATER.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    /** The highest y at which the column may hold anything but air. */
    public int topOfColumn(int x, int z) {
        return Math.max(getSeaLevel() - 1, getChunk(x >> 4, z >> 4).topChanged());
    }

    @Override
    public int getSeaLevel() {
        // Fixed at 63 for every level in this stub, while Minecraft takes the sea level from each
        // level's own settings.
        return 63;
    }

    // ---- chunks ----

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.pack(chunkX, chunkZ), k -> new LevelChunk(this));
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public @Nullable ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        // Status and load are ignored and a chunk is always returned, made on demand, whereas
        // Minecraft can return null for a chunk that is not loaded when load is false.
        return getChunk(chunkX, chunkZ);
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        // Always true here because any chunk is made on request, while Minecraft answers true only
        // for chunks that are actually loaded.
        return true;
    }

    public boolean isLoaded(BlockPos pos) {
        // Only the build height is checked in this stub, whereas Minecraft also requires the chunk
        // holding pos to be loaded.
        return !isOutsideBuildHeight(pos.getY());
    }

    public abstract net.minecraft.world.level.chunk.ChunkSource getChunkSource();

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return Blocks.VOID_AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return null;
        return getChunkAt(pos).getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        if (!getBlockState(pos).hasBlockEntity()) return;
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        getChunkAt(pos).setBlockEntity(blockEntity);
        updateTicker(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = getChunkAt(pos).getBlockEntity(pos);
        if (old != null) tickers.remove(old);
        getChunkAt(pos).removeBlockEntity(pos);
    }

    @SuppressWarnings("unchecked")
    private void updateTicker(BlockEntity blockEntity) {
        tickers.remove(blockEntity);
        BlockState state = blockEntity.getBlockState();
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntityTicker<BlockEntity> ticker = entityBlock.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) blockEntity.getType());
            if (ticker != null) tickers.put(blockEntity, ticker);
        }
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    /** Sets the state, swaps block entities, then tells neighbours as {@code flags} say. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) return false;
        BlockEntity oldEntity = chunk.getBlockEntity(pos);
        if (oldEntity != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
            if (!isClientSide) oldEntity.preRemoveSideEffects(pos, old);
            removeBlockEntity(pos);
        }
        chunk.setBlockState(pos, state);
        if (!isClientSide && old.getBlock() != state.getBlock() && this instanceof net.minecraft.server.level.ServerLevel server) {
            old.affectNeighborsAfterRemoval(server, pos, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity entity = chunk.getBlockEntity(pos);
            if (entity == null) {
                entity = entityBlock.newBlockEntity(pos, state);
                if (entity != null) setBlockEntity(entity);
            } else {
                entity.setBlockState(state);
                updateTicker(entity);
            }
        }
        if (!isClientSide && (flags & Block.UPDATE_SKIP_ON_PLACE) == 0) {
            state.onPlace(this, pos, old, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos, state.getBlock());
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int next = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            // Shapes are updated in Direction.values() order (down, up, north, south, west, east),
            // while Minecraft updates neighbour shapes in west, east, north, south, down, up
            // order.
            for (Direction direction : Direction.values()) {
                BlockPos neighbourPos = pos.relative(direction);
                BlockState neighbour = getBlockState(neighbourPos);
                BlockState updated = neighbour.updateShape(this, this, neighbourPos, direction.getOpposite(), pos, state, random);
                Block.updateOrDestroy(neighbour, updated, this, neighbourPos, next | (flags & Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
            }
        }
        // Minecraft's setBlock schedules no fluid ticks itself; there the liquid blocks schedule
        // their own ticks from their placement and shape updates.
        if (!isClientSide) scheduleFluidTicksAround(pos);
        onBlockStateChange(pos, old, state);
        for (BlockChangeListener listener : List.copyOf(blockChangeListeners)) listener.blockChanged(pos, old, state, flags);
        return true;
    }

    /** Wakes the fluid at pos and beside it, so it flows into (or out of) the changed cell. */
    private void scheduleFluidTicksAround(BlockPos pos) {
        FluidState here = getFluidState(pos);
        if (!here.isEmpty()) scheduleTick(pos, here.getType(), here.getType().getTickDelay());
        for (Direction direction : Direction.values()) {
            BlockPos next = pos.relative(direction);
            FluidState fluid = getFluidState(next);
            if (!fluid.isEmpty()) scheduleTick(next, fluid.getType(), fluid.getType().getTickDelay());
        }
    }

    /** Hook for the client to redraw. */
    public void onBlockStateChange(BlockPos pos, BlockState old, BlockState now) {
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        return destroyBlock(pos, drop, breaker, 512);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        levelEvent(null, 2001, pos, Block.getId(state));
        if (drop) {
            Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, net.minecraft.world.item.ItemStack.EMPTY);
        }
        boolean changed = setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
        if (changed) gameEvent(breaker, GameEvent.BLOCK_DESTROY, pos);
        return changed;
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Neighbours are told at once in Direction.values() order, whereas Minecraft queues these
        // updates through its neighbour updater in west, east, down, up, north, south order.
        for (Direction direction : Direction.values()) {
            neighborChanged(pos.relative(direction), block, null);
        }
    }

    public void neighborChanged(BlockPos pos, Block changedBlock, @Nullable Orientation orientation) {
        if (isClientSide) return;
        getBlockState(pos).handleNeighborChanged(this, pos, changedBlock, orientation, false);
    }

    /** Redstone power reaching pos from the given side's neighbour. */
    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        if (state.isRedstoneConductor(this, pos)) {
            for (Direction side : Direction.values()) {
                BlockPos from = pos.relative(side);
                // Neighbours feed a conductor their ordinary signal here, while Minecraft's
                // getSignal counts only the direct (strong) signal that neighbours send into a
                // conductor.
                signal = Math.max(signal, getBlockState(from).getSignal(this, from, side));
            }
        }
        return signal;
    }

    public boolean hasSignal(BlockPos pos, Direction direction) {
        return getSignal(pos, direction) > 0;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (hasSignal(pos.relative(direction), direction)) return true;
        }
        return false;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, 0, z);
        for (int y = Math.min(getMaxY(), topOfColumn(x, z)); y >= getMinY(); y--) {
            pos.setY(y);
            if (type.isOpaque().test(getBlockState(pos))) return y + 1;
        }
        return getMinY();
    }

    public boolean mayInteract(Entity entity, BlockPos pos) {
        return getWorldBorder().isWithinBounds(pos);
    }

    // ---- scheduled ticks ----

    @Override
    public <T> ScheduledTick<T> createTick(BlockPos pos, T type, int delay, TickPriority priority) {
        return new ScheduledTick<>(type, pos.immutable(), getGameTime() + delay, priority, subTickCount++);
    }

    @Override
    public <T> ScheduledTick<T> createTick(BlockPos pos, T type, int delay) {
        return new ScheduledTick<>(type, pos.immutable(), getGameTime() + delay, subTickCount++);
    }

    @Override
    public LevelTickAccess<Block> getBlockTicks() {
        return blockTicks;
    }

    @Override
    public LevelTickAccess<Fluid> getFluidTicks() {
        return fluidTicks;
    }

    /** Runs the block ticks now due: each on the state at its position, if that is still the block. */
    protected void runBlockTicks(net.minecraft.server.level.ServerLevel server) {
        blockTicks.tick(gameTime, (pos, block) -> {
            BlockState state = getBlockState(pos);
            if (state.is(block)) state.tick(server, pos, random);
        });
        fluidTicks.tick(gameTime, (pos, fluid) -> {
            FluidState state = getFluidState(pos);
            if (state.getType().isSame(fluid)) state.getType().tick(server, pos, state);
        });
    }

    /** Ticks every block entity that has a ticker. */
    public void tickBlockEntities() {
        for (var entry : new ArrayList<>(tickers.entrySet())) {
            BlockEntity entity = entry.getKey();
            if (entity.isRemoved()) {
                tickers.remove(entity);
                continue;
            }
            BlockPos pos = entity.getBlockPos();
            if (getBlockEntity(pos) == entity) entry.getValue().tick(this, pos, entity.getBlockState(), entity);
        }
    }

    // ---- entities ----

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getId())) return false;
        if (entity.level() != this) entity.setLevel(this);
        if (tickingEntities) {
            pendingEntities.add(entity);
        } else {
            entities.put(entity.getId(), entity);
        }
        return true;
    }

    /** Ticks every entity not riding another (riders are ticked by their vehicles), then drops removed ones. */
    public void tickEntities() {
        tickingEntities = true;
        try {
            for (Entity entity : new ArrayList<>(entities.values())) {
                if (entity.isRemoved() || entity.isPassenger()) continue;
                entity.setOldPosAndRot();
                entity.tickCount++;
                entity.tick();
                tickPassengers(entity);
            }
        } finally {
            tickingEntities = false;
        }
        entities.values().removeIf(Entity::isRemoved);
        for (Entity entity : pendingEntities) entities.put(entity.getId(), entity);
        pendingEntities.clear();
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : new ArrayList<>(vehicle.getPassengers())) {
            if (passenger.isRemoved() || passenger.getVehicle() != vehicle) continue;
            passenger.setOldPosAndRot();
            passenger.tickCount++;
            passenger.rideTick();
            tickPassengers(passenger);
        }
    }

    /** Every entity in the level, newest last. */
    public Iterable<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>(entities.values());
        all.addAll(pendingEntities);
        all.removeIf(Entity::isRemoved);
        return all;
    }

    public @Nullable Entity getEntity(int id) {
        Entity entity = entities.get(id);
        if (entity == null) {
            for (Entity pending : pendingEntities) if (pending.getId() == id) entity = pending;
        }
        return entity != null && !entity.isRemoved() ? entity : null;
    }

    public @Nullable Entity getEntity(UUID uuid) {
        for (Entity entity : getAllEntities()) {
            if (entity.getUUID().equals(uuid)) return entity;
        }
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && entity.getBoundingBox().intersects(area) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area) {
        return getEntities(except, area, entity -> !entity.isSpectator());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) found.add(cast);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> !entity.isSpectator());
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) if (entity instanceof Player player) players.add(player);
        return players;
    }

    /** The nearest player within {@code distance} (negative: any distance); {@code creativeExcluded} leaves out creative players. */
    public @Nullable Player getNearestPlayer(double x, double y, double z, double distance, boolean creativeExcluded) {
        Player best = null;
        double bestSqr = Double.MAX_VALUE;
        for (Player player : players()) {
            if (player.isSpectator() || creativeExcluded && player.isCreative()) continue;
            double sqr = player.distanceToSqr(x, y, z);
            if ((distance < 0 || sqr < distance * distance) && sqr < bestSqr) {
                best = player;
                bestSqr = sqr;
            }
        }
        return best;
    }

    @Override
    public List<VoxelShape> getEntityCollisions(@Nullable Entity source, AABB area) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (Entity entity : getEntities(source, area.inflate(1.0E-7), e -> true)) {
            // Unlike Minecraft, spectators are not left out, and a null source takes every entity
            // in the box rather than only those that can be collided with.
            if (source == null || source.canBeCollidedWith(entity) || entity.canBeCollidedWith(source)) {
                shapes.add(Shapes.create(entity.getBoundingBox()));
            }
        }
        return shapes;
    }

    @Override
    public @Nullable BlockGetter getChunkForCollisions(int chunkX, int chunkZ) {
        return this;
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
        if (isClientSide) entity.handleEntityEvent(event);
    }

    /** An explosion here; only the server's break blocks (see ServerLevel). */
    public net.minecraft.world.level.@Nullable Explosion explode(@Nullable Entity source, double x, double y, double z, float radius,
                                                               ExplosionInteraction interaction) {
        return null;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    // ---- what is heard and seen ----
    // Sounds and game, level and entity events reach no listener in the stand-in; particles are kept.

    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source) {
        playSound(except, x, y, z, sound, source, 1.0F, 1.0F);
    }

    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new Particle(options, x, y, z, 0, dx, dy, dz, 0.0));
    }

    public void gameEvent(@Nullable Entity source, GameEvent event, Vec3 pos) {
    }

    public void gameEvent(@Nullable Entity source, GameEvent event, BlockPos pos) {
        gameEvent(source, event, Vec3.atCenterOf(pos));
    }

    public void levelEvent(@Nullable Entity source, int type, BlockPos pos, int data) {
    }

    // ---- time, weather, world ----

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    /** Time of day in the overworld, in ticks since the first morning. */
    public long getOverworldClockTime() {
        return dayTime;
    }

    /** Night (dusk to dawn) or a storm dark enough. */
    public boolean isDarkOutside() {
        return getSkyDarken() >= 4;
    }

    @Override
    public int getSkyDarken() {
        // Noon (6000) is brightest, midnight (18000) darkest; dark from about 12300 to 23700.
        double angle = ((dayTime % 24000) / 24000.0 - 0.25) * 2 * Math.PI;
        double brightness = 0.8 + 2.0 * Math.cos(angle);
        brightness = Math.max(0.0, Math.min(1.0, brightness));
        brightness *= 1.0 - rainLevel * 5.0 / 16.0;
        brightness *= 1.0 - thunderLevel * 5.0 / 16.0;
        return (int) ((1.0 - brightness) * 11.0);
    }

    public float getRainLevel(float partialTick) {
        // partialTick is ignored and the current value is returned, while Minecraft blends the
        // previous and current tick's rain level by it.
        return rainLevel;
    }

    public float getThunderLevel(float partialTick) {
        // partialTick is ignored here as well, whereas Minecraft blends the previous and current
        // thunder level by it and multiplies by the blended rain level.
        return thunderLevel * rainLevel;
    }

    public boolean isThundering() {
        return getThunderLevel(1.0F) > 0.9F;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // The position is ignored and a default instance is always given, while Minecraft derives
        // it from the difficulty, the day time, the moon phase and the chunk's inhabited time.
        return new DifficultyInstance();
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public FeatureFlagSet enabledFeatures() {
        // An empty set, so no feature flag counts as enabled here, whereas Minecraft returns the
        // world's enabled flags, vanilla among them.
        return FeatureFlagSet.of();
    }

    @Override
    public EnvironmentAttributeReader environmentAttributes() {
        return EnvironmentAttributeReader.forLevel(this);
    }

    @Override
    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Override
    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    @Override
    public BiomeManager getBiomeManager() {
        return biomeManager;
    }

    /** The stand-in world is one deep ocean. */
    @Override
    public Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ) {
        if (biome == null) {
            Registry<Biome> biomes = registryAccess.lookupOrThrow(Registries.BIOME);
            biome = biomes.get(Biomes.DEEP_OCEAN).<Holder<Biome>>map(h -> h)
                    .orElseGet(() -> Registry.registerForHolder(biomes, Biomes.DEEP_OCEAN, new Biome()));
        }
        return biome;
    }

    public @Nullable MinecraftServer getServer() {
        return null;
    }
}
