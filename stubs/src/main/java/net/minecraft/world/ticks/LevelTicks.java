// Stand-in for Minecraft's LevelTicks: a level's scheduled ticks, run in order when they fall due.
package net.minecraft.world.ticks;

import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;

public class LevelTicks<T> implements LevelTickAccess<T> {
    private record Key(BlockPos pos, Object type) {
    }

    private final PriorityQueue<ScheduledTick<T>> queue = new PriorityQueue<>(ScheduledTick.DRAIN_ORDER);
    private final Set<Key> scheduled = new HashSet<>();

    /** A tick for a position and type already waiting is not added twice. */
    @Override
    public void schedule(ScheduledTick<T> tick) {
        if (scheduled.add(new Key(tick.pos(), tick.type()))) queue.add(tick);
    }

    /** Runs every tick due by {@code gameTime}; ticks scheduled while running wait for their own time. */
    public void tick(long gameTime, BiConsumer<BlockPos, T> runner) {
        while (!queue.isEmpty() && queue.peek().triggerTick() <= gameTime) {
            ScheduledTick<T> tick = queue.poll();
            scheduled.remove(new Key(tick.pos(), tick.type()));
            runner.accept(tick.pos(), tick.type());
        }
    }
}
