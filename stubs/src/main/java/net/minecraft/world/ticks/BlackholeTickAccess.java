// Stand-in for Minecraft's BlackholeTickAccess: a tick list that drops whatever it is given.
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

public final class BlackholeTickAccess {
    private static final LevelTickAccess<Object> EMPTY = new LevelTickAccess<>() {
        @Override
        public void schedule(ScheduledTick<Object> tick) {
        }

        @Override
        public boolean hasScheduledTick(BlockPos pos, Object type) {
            return false;
        }

        @Override
        public boolean willTickThisTick(BlockPos pos, Object type) {
            return false;
        }
    };

    private BlackholeTickAccess() {
    }

    @SuppressWarnings("unchecked")
    public static <T> LevelTickAccess<T> emptyLevelList() {
        return (LevelTickAccess<T>) EMPTY;
    }
}
