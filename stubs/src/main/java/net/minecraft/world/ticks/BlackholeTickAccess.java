// Stand-in for Minecraft's BlackholeTickAccess: a tick list that drops whatever it is given.
package net.minecraft.world.ticks;

public final class BlackholeTickAccess {
    private static final LevelTickAccess<Object> EMPTY = new LevelTickAccess<>() {
        @Override
        public void schedule(ScheduledTick<Object> tick) {
        }
    };

    private BlackholeTickAccess() {
    }

    @SuppressWarnings("unchecked")
    public static <T> LevelTickAccess<T> emptyLevelList() {
        return (LevelTickAccess<T>) EMPTY;
    }
}
