// Stand-in for Minecraft's ScheduledTick: what to tick, where, on which game tick and in what order.
package net.minecraft.world.ticks;

import java.util.Comparator;
import net.minecraft.core.BlockPos;

public record ScheduledTick<T>(T type, BlockPos pos, long triggerTick, TickPriority priority, long subTickOrder) {
    public ScheduledTick(T type, BlockPos pos, long triggerTick, long subTickOrder) {
        this(type, pos, triggerTick, TickPriority.NORMAL, subTickOrder);
    }

    /** Earliest trigger first, then priority, then scheduling order. */
    public static final Comparator<ScheduledTick<?>> DRAIN_ORDER = Comparator.<ScheduledTick<?>>comparingLong(ScheduledTick::triggerTick)
            .thenComparing(ScheduledTick::priority)
            .thenComparingLong(ScheduledTick::subTickOrder);
}
