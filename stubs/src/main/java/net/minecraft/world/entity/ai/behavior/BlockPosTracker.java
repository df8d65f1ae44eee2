// Stand-in for Minecraft's BlockPosTracker: a fixed position to look at.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * A fixed block and point, where either one is built from the other.
 */
public class BlockPosTracker implements PositionTracker {
    private final BlockPos pos;
    private final Vec3 center;

    public BlockPosTracker(BlockPos pos) {
        this.pos = pos.immutable();
        this.center = Vec3.atCenterOf(pos);
    }

    public BlockPosTracker(Vec3 center) {
        this.pos = BlockPos.containing(center);
        this.center = center;
    }

    @Override
    public Vec3 currentPosition() {
        return center;
    }

    @Override
    public BlockPos currentBlockPosition() {
        return pos;
    }
}
