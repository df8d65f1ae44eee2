// Stand-in for Minecraft's FenceBlock: a post that joins its neighbours on the four sides.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FenceBlock extends Block {
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = Map.of(
            Direction.NORTH, BlockStateProperties.NORTH, Direction.EAST, BlockStateProperties.EAST,
            Direction.SOUTH, BlockStateProperties.SOUTH, Direction.WEST, BlockStateProperties.WEST);
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public FenceBlock(Properties properties) {
        super(properties);
        BlockState state = defaultBlockState().setValue(WATERLOGGED, false);
        for (BooleanProperty side : PROPERTY_BY_DIRECTION.values()) state = state.setValue(side, false);
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH, BlockStateProperties.WEST, WATERLOGGED);
    }

    private VoxelShape shape(BlockState state, double height) {
        VoxelShape shape = Block.box(6, 0, 6, 10, height, 10);
        if (state.getValue(BlockStateProperties.NORTH)) shape = Shapes.or(shape, Block.box(7, 0, 0, 9, height, 6));
        if (state.getValue(BlockStateProperties.SOUTH)) shape = Shapes.or(shape, Block.box(7, 0, 10, 9, height, 16));
        if (state.getValue(BlockStateProperties.WEST)) shape = Shapes.or(shape, Block.box(0, 0, 7, 6, height, 9));
        if (state.getValue(BlockStateProperties.EAST)) shape = Shapes.or(shape, Block.box(10, 0, 7, 16, height, 9));
        return shape;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state, 16);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state, 24);
    }

    /** Joins fences, gates and solid blocks beside it. */
    public boolean connectsTo(BlockState neighbour, BlockGetter level, BlockPos pos, Direction side) {
        // Any fence or any gate joins here. In Minecraft a fence joins only fences of its own
        // kind, a gate only when the gate's side faces it, and some sturdy blocks are excepted.
        return neighbour.getBlock() instanceof FenceBlock || neighbour.getBlock() instanceof FenceGateBlock
                || neighbour.isFaceSturdy(level, pos, side);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Any fluid source sets WATERLOGGED here, lava included; Minecraft sets it only for water.
        BlockState state = defaultBlockState().setValue(WATERLOGGED, level.getFluidState(pos).isSource());
        for (var entry : PROPERTY_BY_DIRECTION.entrySet()) {
            BlockPos next = pos.relative(entry.getKey());
            state = state.setValue(entry.getValue(), connectsTo(level.getBlockState(next), level, next, entry.getKey().getOpposite()));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
                                     BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
        BooleanProperty side = PROPERTY_BY_DIRECTION.get(direction);
        return side == null ? state : state.setValue(side, connectsTo(neighbour, level, neighbourPos, direction.getOpposite()));
    }
}
