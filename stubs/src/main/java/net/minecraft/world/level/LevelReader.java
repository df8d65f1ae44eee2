// Stand-in for Minecraft's LevelReader: read access to a level's blocks, chunks, heights, biomes and light.
package net.minecraft.world.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.attribute.EnvironmentAttributeReader;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

public interface LevelReader extends BlockGetter {
    @Nullable ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load);

    boolean hasChunk(int chunkX, int chunkZ);

    int getHeight(Heightmap.Types type, int x, int z);

    int getSkyDarken();

    BiomeManager getBiomeManager();

    Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ);

    boolean isClientSide();

    int getSeaLevel();

    DimensionType dimensionType();

    RegistryAccess registryAccess();

    FeatureFlagSet enabledFeatures();

    EnvironmentAttributeReader environmentAttributes();

    WorldBorder getWorldBorder();

    @Nullable BlockGetter getChunkForCollisions(int chunkX, int chunkZ);

    List<VoxelShape> getEntityCollisions(@Nullable Entity source, AABB area);

    LevelLightEngine getLightEngine();

    @Override
    default int getHeight() {
        return dimensionType().height();
    }

    @Override
    default int getMinY() {
        return dimensionType().minY();
    }

    default Holder<Biome> getBiome(BlockPos pos) {
        return getBiomeManager().getBiome(pos);
    }

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    default int getBrightness(LightLayer layer, BlockPos pos) {
        return getLightEngine().getBrightness(layer, pos);
    }

    /** Whether the state placed at pos would overlap no entity's box. */
    default boolean isUnobstructed(@Nullable Entity except, VoxelShape shape) {
        if (shape.isEmpty()) return true;
        // Only the shapes from getEntityCollisions are tested, box against box; Minecraft's check
        // looks at every entity in the bounds that blocks building, skipping removed ones and
        // passengers sharing a vehicle with except.
        for (VoxelShape other : getEntityCollisions(except, shape.bounds())) {
            for (AABB a : other.toAabbs()) {
                for (AABB b : shape.toAabbs()) {
                    if (a.intersects(b)) return false;
                }
            }
        }
        return true;
    }

    default boolean isUnobstructed(net.minecraft.world.level.block.state.BlockState state, BlockPos pos, CollisionContext context) {
        VoxelShape shape = state.getCollisionShape(this, pos, context);
        return shape.isEmpty() || isUnobstructed(context.entity(), shape.move(pos.getX(), pos.getY(), pos.getZ()));
    }
}
