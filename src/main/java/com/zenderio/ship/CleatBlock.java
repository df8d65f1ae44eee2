/*
 * Defines a small cleat that mounts on a floor, ceiling or wall and faces one horizontal
 * direction. Its outline is looked up from the mount and, for walls, from the exact facing. It
 * only stays placed against a solid, non-replaceable block that is not another cleat. The static
 * knot method gives the point where a line attaches, matching the same mount.
 */
package com.zenderio.ship;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CleatBlock extends FaceAttachedHorizontalDirectionalBlock {
    /**
     * Floor and ceiling boxes are keyed by axis, so opposite facings share one shape, and the long
     * side runs across the facing axis.
     */
    private static final Map<Direction.Axis, VoxelShape> FLOOR = Map.of(
        Direction.Axis.X, Block.box(5, 0, 2, 11, 4, 14),
        Direction.Axis.Z, Block.box(2, 0, 5, 14, 4, 11));

    private static final Map<Direction.Axis, VoxelShape> CEILING = Map.of(
        Direction.Axis.X, Block.box(5, 12, 2, 11, 16, 14),
        Direction.Axis.Z, Block.box(2, 12, 5, 14, 16, 11));

    /**
     * Each wall box sits flush with the side opposite its facing, where the supporting block is;
     * NORTH spans z 12 to 16.
     */
    private static final Map<Direction, VoxelShape> WALL = Map.of(
        Direction.NORTH, Block.box(2, 5, 12, 14, 11, 16),
        Direction.SOUTH, Block.box(2, 5, 0, 14, 11, 4),
        Direction.EAST, Block.box(0, 5, 2, 4, 11, 14),
        Direction.WEST, Block.box(12, 5, 2, 16, 11, 14));

    /** The codec of this block type. */
    public static final MapCodec<CleatBlock> CODEC = simpleCodec(CleatBlock::new);

    @Override
    protected MapCodec<CleatBlock> codec() {
        return CODEC;
    }

    public CleatBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(FACE, AttachFace.WALL));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.getValue(FACING);
        return switch (state.getValue(FACE)) {
            case FLOOR -> FLOOR.get(facing.getAxis());
            case CEILING -> CEILING.get(facing.getAxis());
            case WALL -> WALL.get(facing);
        };
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The opposite of the connected direction points at the supporting block. Air, replaceable
        // blocks and other cleats all fail, so cleats cannot hang from each other.
        var holder = level.getBlockState(pos.relative(getConnectedDirection(state).getOpposite()));
        return !holder.isAir() && !holder.canBeReplaced() && !(holder.getBlock() instanceof CleatBlock);
    }

    /**
     * Where on the block a line lashes, in the block's own co-ordinates (0..1), from the face it is
     * mounted on.
     */
    public static Vec3 knot(BlockState state) {
        Direction facing = state.getValue(FACING);
        return switch (state.getValue(FACE)) {
            // Floor height 0.2 lies inside the 4-pixel (0.25) tall floor box; the ceiling's 0.8
            // mirrors it.
            case FLOOR -> new Vec3(0.5, 0.2, 0.5);
            case CEILING -> new Vec3(0.5, 0.8, 0.5);
            // The point is pulled 0.35 back toward the mounting wall. Facing NORTH has stepZ -1,
            // giving z = 0.85, and facing EAST gives x = 0.15.
            case WALL -> new Vec3(0.5 - 0.35 * facing.getStepX(), 0.5, 0.5 - 0.35 * facing.getStepZ());
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, FACE);
    }
}
