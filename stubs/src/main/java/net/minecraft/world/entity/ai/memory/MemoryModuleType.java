// Stand-in for Minecraft's MemoryModuleType: the kinds of things a brain remembers.
package net.minecraft.world.entity.ai.memory;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.behavior.PositionTracker;

public final class MemoryModuleType<U> {
    public static final MemoryModuleType<WalkTarget> WALK_TARGET = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<PositionTracker> LOOK_TARGET = new MemoryModuleType<>("look_target");
    /** The steps still to walk; the stand-in's navigation goes straight, so only erasing it matters. */
    public static final MemoryModuleType<List<BlockPos>> PATH = new MemoryModuleType<>("path");
    public static final MemoryModuleType<Long> HEARD_BELL_TIME = new MemoryModuleType<>("heard_bell_time");
    public static final MemoryModuleType<BlockPos> HIDING_PLACE = new MemoryModuleType<>("hiding_place");

    private final String name;

    private MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
