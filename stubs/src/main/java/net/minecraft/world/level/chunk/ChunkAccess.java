// Stand-in for Minecraft's ChunkAccess: a 16x16 column of the world; generated blocks plus those set since.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import org.jspecify.annotations.Nullable;

public abstract class ChunkAccess implements AttachmentTarget {
    /** States set since generation, by packed position. */
    private final Map<Long, BlockState> changed = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private int topChanged = Integer.MIN_VALUE;
    private boolean unsaved;

    /** What generation put at this position. */
    protected abstract BlockState generated(int x, int y, int z);

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = changed.get(pos.asLong());
        return state != null ? state : generated(pos.getX(), pos.getY(), pos.getZ());
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Sets the state and returns the one it replaced. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        BlockState old = getBlockState(pos);
        changed.put(pos.asLong(), state);
        topChanged = Math.max(topChanged, pos.getY());
        unsaved = true;
        return old;
    }

    /** The states set since generation, by packed position. */
    public Map<Long, BlockState> changedStates() {
        return changed;
    }

    /** The highest y anything was set at, or Integer.MIN_VALUE. */
    public int topChanged() {
        return topChanged;
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public void markUnsaved() {
        unsaved = true;
    }
}
