// Stand-in for Minecraft's DirtPathBlock: trodden earth one pixel lower than a full block.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Never reverts to dirt under a solid block, unlike Minecraft's path.
 */
public class DirtPathBlock extends Block {
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 15, 16);

    public DirtPathBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
