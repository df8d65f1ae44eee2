/*
 * The hinge a rudder blade swings on. FACING points aft, toward the blade that hangs behind it:
 * ShipRudders looks for the blade from the hinge along FACING, and rotation turns it with the
 * rest of a hull. Placement takes the way the player looks, since a hinge is set at the stern by
 * someone looking astern over it. Two hinges side by side would fight over one blade, so
 * touchesHinge finds a hinge next to a cell; ShipBuilding refuses a hinge there aboard, and
 * placement refuses it ashore.
 */
package com.zenderio.ship;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.jspecify.annotations.Nullable;

/** A rudder's hinge, facing aft toward its blade. */
public class RudderHingeBlock extends HorizontalDirectionalBlock {

    /** The codec of this block type. */
    public static final MapCodec<RudderHingeBlock> CODEC = simpleCodec(RudderHingeBlock::new);

    @Override
    protected MapCodec<RudderHingeBlock> codec() {
        return CODEC;
    }

    public RudderHingeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /** Whether any of the six cells next to {@code pos} already holds a rudder hinge. */
    public static boolean touchesHinge(Function<BlockPos, BlockState> stateAt, BlockPos pos) {
        // Diagonal neighbours do not count: hinges at (0, 0, 0) and (1, 0, 1) may both stand.
        for (Direction direction : Direction.values()) {
            if (stateAt.apply(pos.relative(direction)).getBlock() instanceof RudderHingeBlock) {
                return true;
            }
        }
        return false;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Null cancels the placement, as aboard.
        if (touchesHinge(context.getLevel()::getBlockState, context.getClickedPos())) {
            return null;
        }
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
