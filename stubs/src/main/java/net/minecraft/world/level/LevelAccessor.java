// Stand-in for Minecraft's LevelAccessor: a level that can also be written to and schedules ticks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

public interface LevelAccessor extends LevelReader, ScheduledTickAccess {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker);

    boolean addFreshEntity(Entity entity);

    RandomSource getRandom();

    long getGameTime();

    default boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // Ignores movedByPiston, which Minecraft's Level turns into an extra moving flag on top of
        // 3.
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
    }

    default boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }
}
