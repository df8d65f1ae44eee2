// Stand-in for Minecraft's BellBlockEntity: a bell that swings for a while after it is rung.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BellBlockEntity extends BlockEntity {
    public int ticks;
    public boolean shaking;
    public Direction clickDirection = Direction.NORTH;

    public BellBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BELL, pos, state);
    }

    public void onHit(Direction direction) {
        this.clickDirection = direction;
        this.ticks = 0;
        this.shaking = true;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, BellBlockEntity bell) {
        if (bell.shaking) bell.ticks++;
        // Raiders near the bell are not detected here and are not made to glow, unlike in
        // Minecraft.
        if (bell.ticks >= 50) {
            bell.shaking = false;
            bell.ticks = 0;
        }
    }
}
