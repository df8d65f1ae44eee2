/*
 * Defines an anchor block that faces one horizontal direction and carries a three-value rig state.
 * Placement picks the facing from the clicked face or from the player's view. The rig always
 * starts at STOWED from the default state, since nothing in this class changes it. The outline is
 * a half-depth slab picked by facing from a precomputed table, and rotation and mirroring change
 * only the facing.
 */
package com.zenderio.ship;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public class AnchorBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Serialized names come from getSerializedName, so the state strings are stowed, lowered and
     * hanging.
     */
    public static final EnumProperty<Rig> RIG = EnumProperty.create("rig", Rig.class);

    public enum Rig implements StringRepresentable {
        STOWED("stowed"),
        LOWERED("lowered"),
        HANGING("hanging");

        private final String name;

        Rig(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /** Half-block slabs set against the back of the cell, one per facing. */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        // Boxes are in sixteenths of a cell. The north shape spans z 8 to 16, the half behind a
        // north-facing anchor, and is inset 2 pixels from each side. The other three are the same
        // slab turned to their own backs.
        SHAPES.put(Direction.NORTH, Block.box(2, 0, 8, 14, 16, 16));
        SHAPES.put(Direction.SOUTH, Block.box(2, 0, 0, 14, 16, 8));
        SHAPES.put(Direction.WEST, Block.box(8, 0, 2, 16, 16, 14));
        SHAPES.put(Direction.EAST, Block.box(0, 0, 2, 8, 16, 14));
    }

    public AnchorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(RIG, Rig.STOWED));
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Against a side face, face away from it; otherwise face the player.
        Direction face = context.getClickedFace();
        // For example, clicking the top of a block while looking east gives UP, a vertical face,
        // so the anchor takes WEST and faces the player. Clicking a block's east side gives EAST
        // directly.
        Direction facing = face.getAxis().isHorizontal()
            ? face
            : context.getHorizontalDirection().getOpposite();
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The table has all four horizontal entries and FACING only takes horizontal values, so
        // the lookup always finds a shape.
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is turned into the matching rotation for the current facing, so only FACING
        // changes and RIG carries over unchanged.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, before the constructor's default state sets
        // them.
        builder.add(FACING, RIG);
    }
}
