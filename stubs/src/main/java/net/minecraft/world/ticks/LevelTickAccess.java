// Stand-in for Minecraft's LevelTickAccess: a level's list of scheduled ticks of one kind.
package net.minecraft.world.ticks;

public interface LevelTickAccess<T> {
    void schedule(ScheduledTick<T> tick);
}
