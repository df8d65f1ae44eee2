// Stand-in for Minecraft's LevelLightEngine: sky light from the column above, block light from nearby emitters.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class LevelLightEngine {
    private final Level level;

    public LevelLightEngine(Level level) {
        this.level = level;
    }

    /** Light of the layer at pos, 0..15. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? skyLight(pos) : blockLight(pos);
    }

    /** 15 at the top, less by each block's dampening on the way down. */
    private int skyLight(BlockPos pos) {
        if (!level.dimensionType().hasSkyLight()) return 0;
        int light = 15;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(pos.getX(), level.topOfColumn(pos.getX(), pos.getZ()), pos.getZ());
        for (int y = at.getY(); y > pos.getY() && light > 0; y--) {
            at.setY(y);
            light -= level.getBlockState(at).getLightDampening();
        }
        return Math.max(0, light);
    }

    /** The strongest emitter within reach, less one per block of distance. */
    private int blockLight(BlockPos pos) {
        int best = level.getBlockState(pos).getLightEmission();
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                LevelChunk chunk = level.getChunk(cx + dx, cz + dz);
                for (var entry : chunk.changedStates().entrySet()) {
                    BlockState state = entry.getValue();
                    int emitted = state.getLightEmission();
                    if (emitted <= best) continue;
                    BlockPos from = BlockPos.of(entry.getKey());
                    int distance = from.distManhattan(pos);
                    best = Math.max(best, emitted - distance);
                }
            }
        }
        return Math.max(0, best);
    }
}
