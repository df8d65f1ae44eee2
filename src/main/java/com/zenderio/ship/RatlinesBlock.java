/*
 * A rope ladder block with a horizontal facing and two forms chosen on placement: hanging, a thin
 * sheet with no collision, or slanted, a diagonal stair of rungs that climbs one block up and one
 * block against FACING for each block. hungOn picks the form from the clicked face and the block
 * below. topOfRun walks up a slanted run to its first free spot, and useItemOn uses it so that
 * ratlines used on a slanted run place a copy of the same state at its top. alongSlope gives a
 * block's up-slope and down-slope neighbours.
 */
package com.zenderio.ship;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Rope ladders that either hang straight down or slant up along a run of rungs.
 */

public class RatlinesBlock extends HorizontalDirectionalBlock {

    /** {@code false} while the ratlines hang straight down. */
    public static final BooleanProperty SLANTED = BooleanProperty.create("slanted");

    /**
     * Caps how far topOfRun looks: at most 16 positions above the clicked block.
     */
    private static final int LONGEST_RUN = 16;

    private static final Map<Direction.Axis, VoxelShape> HANGING = Map.of(
        // A two-pixel-thick sheet through the middle of the block.
        Direction.Axis.Z, Block.box(0.0, 0.0, 7.0, 16.0, 16.0, 9.0),
        Direction.Axis.X, Block.box(7.0, 0.0, 0.0, 9.0, 16.0, 16.0)
    );

    /**
     * The rung shape is built for north and rotated for each horizontal facing.
     */
    private static final Map<Direction, VoxelShape> LEANING = Shapes.rotateHorizontal(rungs());

    /**
     * Eight bars spanning the full width, bar i covering y and z from 2i to 2i + 2 pixels, so bar
     * 0 sits at the bottom north edge and bar 7 at the top south edge (y 14–16, z 14–16), giving a
     * rising diagonal.
     */
    private static VoxelShape rungs() {
        VoxelShape rungs = Shapes.empty();
        for (int i = 0; i < 8; i++) {
            rungs = Shapes.or(rungs, Block.box(0.0, 2 * i, 2 * i, 16.0, 2 * i + 2, 2 * i + 2));
        }
        return rungs;
    }

    /** The codec of this block type. */
    public static final MapCodec<RatlinesBlock> CODEC = simpleCodec(RatlinesBlock::new);

    @Override
    protected MapCodec<RatlinesBlock> codec() {
        return CODEC;
    }

    public RatlinesBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(SLANTED, false));
    }

    /**
     * Checks the block first so that getValue is never called on a state without SLANTED, which
     * would throw.
     */
    public static boolean isSlanted(BlockState state) {
        return state.getBlock() instanceof RatlinesBlock && state.getValue(SLANTED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // FACING points back toward the player, so a slanted run climbs away from them.
        BlockState placed = this.defaultBlockState()
            .setValue(FACING, context.getHorizontalDirection().getOpposite());
        return hungOn(placed, context.getClickedFace(), context.getLevel().getBlockState(context.getClickedPos().below()));
    }

    /**
     * The state for a block placed onto {@code face} above {@code below}. It slants when placed on
     * an upward face, unless the block below is straight ratlines.
     */
    public static BlockState hungOn(BlockState placed, Direction face, BlockState below) {
        // Placing on the top face of straight ratlines keeps hanging; on the top face of anything
        // else it slants, and placing against a side or bottom face always hangs.
        boolean onStraightRatlines = below.getBlock() instanceof RatlinesBlock && !below.getValue(SLANTED);
        return placed.setValue(SLANTED, face == Direction.UP && !onStraightRatlines);
    }

    /**
     * The first position up the slope from {@code pos} that doesn't hold {@code state}, or
     * {@code null} if the run is longer than {@link #LONGEST_RUN}.
     */
    public static @Nullable BlockPos topOfRun(Function<BlockPos, BlockState> stateAt, BlockPos pos, BlockState state) {
        // Each step goes one up and one against FACING; at (0, 64, 0) facing south it checks (0,
        // 65, -1), then (0, 66, -2), and so on. A block is part of the run only if its whole state
        // equals state, so a different facing ends it.
        Direction up = state.getValue(FACING).getOpposite();
        BlockPos at = pos;
        for (int i = 0; i < LONGEST_RUN; i++) {
            at = at.above().relative(up);
            if (!stateAt.apply(at).equals(state)) {
                return at;
            }
        }
        return null;
    }

    /**
     * The positions one step up and one step down the slope from {@code pos}.
     */
    public static List<BlockPos> alongSlope(BlockPos pos, BlockState state) {
        Direction up = state.getValue(FACING).getOpposite();
        // The first element is the up-slope position, the second the down-slope one.
        return List.of(pos.above().relative(up), pos.below().relative(up.getOpposite()));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only slanted ratlines used with ratlines extend the run; anything else returns
        // TRY_WITH_EMPTY_HAND, so hanging ratlines get normal item placement.
        if (state.getValue(SLANTED) && stack.is(this.asItem())) {
            BlockPos next = topOfRun(level::getBlockState, pos, state);
            // Fails if the run exceeds LONGEST_RUN, the top spot is not replaceable, the player
            // may not build there, or an entity blocks the new block's shape.
            if (next == null || !level.getBlockState(next).canBeReplaced() || !player.mayBuild()
                || !level.mayInteract(player, next)
                || !level.isUnobstructed(state, next, CollisionContext.empty())) {
                return InteractionResult.FAIL;
            }
            // Both sides return SUCCESS, but only the server changes the world, plays the sound
            // and uses up the item.
            if (!level.isClientSide()) {
                // Places a copy of the clicked state, so the new block keeps its facing and slant;
                // UPDATE_ALL updates neighbours and sends the change to clients.
                level.setBlock(next, state, Block.UPDATE_ALL);
                var sound = state.getSoundType();
                // The same volume and pitch formula as vanilla block placement: a sound with
                // volume 1.0 and pitch 1.0 plays at 1.0 and 0.8.
                level.playSound(null, next, sound.getPlaceSound(), SoundSource.BLOCKS, (sound.getVolume() + 1.0F) / 2.0F, sound.getPitch() * 0.8F);
                level.gameEvent(player, GameEvent.BLOCK_PLACE, next);
                stack.consume(1, player);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Slanted shapes vary by facing, while hanging ones only by axis, so north and south share
        // one sheet.
        return state.getValue(SLANTED)
            ? LEANING.get(state.getValue(FACING))
            : HANGING.get(state.getValue(FACING).getAxis());
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Hanging ratlines have no collision.
        return state.getValue(SLANTED) ? LEANING.get(state.getValue(FACING)) : Shapes.empty();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be declared here for the defaults set in the constructor to be
        // valid.
        builder.add(FACING, SLANTED);
    }
}
