/*
 * Presents a ship's structure through the LevelReader interface so code that reads blocks can run
 * against it. Block and fluid lookups go to ShipStructure.stateAt with the given position
 * unchanged, so callers pass coordinates in the structure's frame. Sky darkening, biomes, sea
 * level, dimension, registries, features, environment attributes, border and light engine are
 * delegated to the level passed in. Chunk queries answer null or false, block entities are null,
 * entity collisions are empty, and every heightmap column reports getMinY().
 */
package com.zenderio.ship;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.attribute.EnvironmentAttributeReader;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A {@link LevelReader} where the level is a ship: block and fluid queries are answered from the {@link ShipStructure}, and
 * world-wide queries are forwarded to the level it is in.
 *
 * <p>The view has no chunks, block entities or entity collisions. It is only ever read from.
 */
public final class ShipLevelView implements LevelReader {
    /**
     * The ship whose parts answer every block query.
     */
    private final ShipStructure structure;
    /**
     * The surrounding level, consulted only for world-wide values.
     */
    private final Level level;

    public ShipLevelView(ShipStructure structure, Level level) {
        this.structure = structure;
        this.level = level;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return this.structure.stateAt(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        // Fluid is derived from the block state at the same position, so it always agrees with
        // getBlockState.
        return getBlockState(pos).getFluidState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        // Nothing here stores block entities, so any lookup that needs one sees null.
        return null;
    }

    @Override
    public @Nullable ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus targetStatus, boolean loadOrGenerate) {
        // Null for every chunk whatever the status or loadOrGenerate flag, so nothing can reach
        // chunk data through this view.
        return null;
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        // Matches getChunk: no chunk is ever reported present.
        return false;
    }

    /** Without chunks there is no heightmap, so every column reports the floor. */
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return getMinY();
    }

    @Override
    public int getSkyDarken() {
        // Sky darkening follows the real level, not the ship.
        return this.level.getSkyDarken();
    }

    @Override
    public BiomeManager getBiomeManager() {
        return this.level.getBiomeManager();
    }

    @Override
    public Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ) {
        // Quart coordinates are forwarded unchanged, so they are read as the level's own
        // coordinates.
        return this.level.getUncachedNoiseBiome(quartX, quartY, quartZ);
    }

    @Override
    public boolean isClientSide() {
        // Client/server checks behave exactly as they would against the level.
        return this.level.isClientSide();
    }

    @Override
    public int getSeaLevel() {
        return this.level.getSeaLevel();
    }

    @Override
    public DimensionType dimensionType() {
        return this.level.dimensionType();
    }

    @Override
    public RegistryAccess registryAccess() {
        return this.level.registryAccess();
    }

    @Override
    public FeatureFlagSet enabledFeatures() {
        return this.level.enabledFeatures();
    }

    @Override
    public EnvironmentAttributeReader environmentAttributes() {
        return this.level.environmentAttributes();
    }

    @Override
    public WorldBorder getWorldBorder() {
        return this.level.getWorldBorder();
    }

    /** The view has no chunks to collide with. */
    @Override
    public @Nullable BlockGetter getChunkForCollisions(int chunkX, int chunkZ) {
        return null;
    }

    /** The view has no entities to collide with. */
    @Override
    public List<VoxelShape> getEntityCollisions(@Nullable Entity source, AABB testArea) {
        return List.of();
    }

    @Override
    public LevelLightEngine getLightEngine() {
        // Light queries go to the level's engine; the ship light computed in ShipLight is not
        // consulted here.
        return this.level.getLightEngine();
    }
}
