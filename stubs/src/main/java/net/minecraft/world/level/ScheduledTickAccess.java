// Stand-in for Minecraft's ScheduledTickAccess: scheduling block and fluid ticks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraft.world.ticks.ScheduledTick;
import net.minecraft.world.ticks.TickPriority;

public interface ScheduledTickAccess {
    <T> ScheduledTick<T> createTick(BlockPos pos, T type, int delay, TickPriority priority);

    <T> ScheduledTick<T> createTick(BlockPos pos, T type, int delay);

    LevelTickAccess<Block> getBlockTicks();

    LevelTickAccess<Fluid> getFluidTicks();

    default void scheduleTick(BlockPos pos, Block block, int delay) {
        getBlockTicks().schedule(createTick(pos, block, delay));
    }

    default void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        getFluidTicks().schedule(createTick(pos, fluid, delay));
    }
}
