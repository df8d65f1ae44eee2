/*
 * Two-cell plank block whose halves share FACING and LOWERED and differ only in HALF. Placement
 * sets the lower half, and setPlacedBy adds the upper one above it, always raised. Raised, the
 * halves stack upward from the hinge cell; lowered, they lie in a row stretching from the hinge
 * along FACING. swung works out the cell changes for a swing against a room test supplied by the
 * caller, and useWithoutItem applies them in three ordered passes. updateShape turns a half into
 * air when its partner stops matching, which keeps the pair together when one half goes.
 */
package com.zenderio.ship;

import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A two-block plank that swings between standing raised and lying lowered.
 */
public class GangplankBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    /**
     * False means standing as two stacked cells; true means lying flat as two cells side by side.
     */
    public static final BooleanProperty LOWERED = BooleanProperty.create("lowered");

    /**
     * rotateHorizontal yields one copy of the upright box per horizontal facing, looked up by
     * FACING in getShape.
     */
    private static final Map<Direction, VoxelShape> RAISED = Shapes.rotateHorizontal(Block.boxZ(16, 0, 16, 0, 3));

    /**
     * A 3-pixel-thick floor slab filling the cell, used for every facing once lowered.
     */
    private static final VoxelShape LYING = Block.box(0, 0, 0, 16, 3, 16);

    /** The codec of this block type. */
    public static final MapCodec<GangplankBlock> CODEC = simpleCodec(GangplankBlock::new);

    @Override
    protected MapCodec<GangplankBlock> codec() {
        return CODEC;
    }

    public GangplankBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(HALF, DoubleBlockHalf.LOWER)
            .setValue(LOWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF, LOWERED);
    }

    public static boolean isLowered(BlockState state) {
        // The block check comes first, so states of other blocks, which lack LOWERED, just return
        // false.
        return state.getBlock() instanceof GangplankBlock && state.getValue(LOWERED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(LOWERED) ? LYING : RAISED.get(state.getValue(FACING));
    }

    /**
     * The direction of the other half of the plank, whichever way it lies.
     */
    public static Direction towardPartner(BlockState state) {
        boolean lower = state.getValue(HALF) == DoubleBlockHalf.LOWER;
        // Lowered and facing EAST, the lower half finds its partner EAST and the upper half finds
        // it WEST. Raised, the lower half looks UP and the upper half looks DOWN.
        if (state.getValue(LOWERED)) {
            Direction out = state.getValue(FACING);
            return lower ? out : out.getOpposite();
        }
        return lower ? Direction.UP : Direction.DOWN;
    }

    public static BlockPos partner(BlockState state, BlockPos pos) {
        return pos.relative(towardPartner(state));
    }

    /**
     * Whether the plank joins a ship in the given direction: always while raised; lowered, only
     * toward its other half or, from the lower half, back toward the hinge.
     */
    public static boolean joinsShipToward(BlockState state, Direction direction) {
        if (!isLowered(state)) {
            return true;
        }
        // Lowered and facing NORTH, the lower half joins NORTH and SOUTH, the upper half only
        // SOUTH, and every other direction returns false.
        return direction == towardPartner(state)
            || (state.getValue(HALF) == DoubleBlockHalf.LOWER && direction == state.getValue(FACING).getOpposite());
    }

    private static BlockPos hinge(BlockState state, BlockPos pos) {
        // Raised, the hinge is the lower half's own cell. Lowered, it is the cell behind the lower
        // half, so a lower half at z 5 facing NORTH has its hinge at z 6.
        BlockPos lower = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : partner(state, pos);
        return state.getValue(LOWERED) ? lower.relative(state.getValue(FACING).getOpposite()) : lower;
    }

    /**
     * The plank, swung to the other stance, or null if there is no room for it.
     */
    public static @Nullable Map<BlockPos, BlockState> swung(BlockState state, BlockPos pos, Predicate<BlockPos> free) {
        Direction out = state.getValue(FACING);
        BlockPos hinge = hinge(state, pos);
        boolean lowering = !state.getValue(LOWERED);
        // Lowering puts the halves one and two cells out from the hinge; raising puts them at the
        // hinge and above it. Neither pair overlaps the current cells, so the room test only sees
        // cells outside the plank and no map key is written twice.
        BlockPos lower = lowering ? hinge.relative(out) : hinge;
        BlockPos upper = lowering ? hinge.relative(out, 2) : hinge.above();

        if (!free.test(lower) || !free.test(upper)) {
            return null;
        }

        var changes = new LinkedHashMap<BlockPos, BlockState>();
        // Old cells go in first as air. immutable keeps a mutable position passed in from changing
        // the key later.
        changes.put(pos.immutable(), Blocks.AIR.defaultBlockState());
        changes.put(partner(state, pos), Blocks.AIR.defaultBlockState());

        // FACING is kept, so swinging back and forth pivots about the same hinge.
        BlockState swung = state.setValue(LOWERED, lowering);
        changes.put(lower, swung.setValue(HALF, DoubleBlockHalf.LOWER));
        changes.put(upper, swung.setValue(HALF, DoubleBlockHalf.UPPER));
        return changes;
    }

    public static void playSound(Level level, double x, double y, double z, boolean lowered) {
        level.playSound(
            null,
            x,
            y,
            z,
            lowered ? SoundEvents.WOODEN_TRAPDOOR_OPEN : SoundEvents.WOODEN_TRAPDOOR_CLOSE,
            SoundSource.BLOCKS,
            1,
            level.getRandom().nextFloat() * 0.1F + 0.75F);
    }

    @Override
    protected InteractionResult useWithoutItem(
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        BlockHitResult hit
    ) {
        // A cell counts as free when its current block can be replaced.
        var changes = swung(state, pos, at -> level.getBlockState(at).canBeReplaced());
        if (changes == null) {
            player.sendOverlayMessage(Component.translatable("zenderio.gangplank.no_room"));
            // The room check runs on both sides, and a failed swing still consumes the click.
            return InteractionResult.SUCCESS;
        }

        // Only the server changes blocks; the client stops once room is confirmed.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        // Place the new halves first, then clear the old ones, then update around the cleared cells.
        changes.forEach((at, changed) -> {
            if (!changed.isAir()) {
                // The new halves are set with UPDATE_ALL, so they already stand before any neighbour
                // reacts to the cleared cells.
                level.setBlock(at, changed, Block.UPDATE_ALL);
            }
        });
        changes.forEach((at, changed) -> {
            if (changed.isAir()) {
                // UPDATE_KNOWN_SHAPE skips shape updates. Clearing one old half therefore does not
                // make the other turn itself to air through updateShape before its own turn.
                level.setBlock(at, changed, Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
            }
        });
        changes.forEach((at, changed) -> {
            if (changed.isAir()) {
                // Shape updates for the cleared cells go out only now, once both old halves are
                // gone.
                changed.updateNeighbourShapes(level, at, Block.UPDATE_ALL);
            }
        });

        // Recomputed from the pre-swing state: true when the plank was raised and is now lowered.
        boolean lowered = !state.getValue(LOWERED);
        playSound(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, lowered);
        level.gameEvent(player, lowered ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, pos);
        return InteractionResult.SUCCESS;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        // The upper half goes one cell above, so placement needs the clicked cell below the top
        // height and a replaceable cell above it; null cancels placement.
        if (pos.getY() < level.getMaxY() && level.getBlockState(pos.above()).canBeReplaced(context)) {
            // FACING is the player's look direction, so a lowered plank stretches away from where
            // the player stood.
            return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
        }
        return null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity by, ItemStack stack) {
        // Placement only sets the lower half; the upper half is added here as a copy with HALF
        // switched.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Override
    protected BlockState updateShape(
        BlockState state,
        LevelReader level,
        ScheduledTickAccess ticks,
        BlockPos pos,
        Direction direction,
        BlockPos neighbourPos,
        BlockState neighbour,
        RandomSource random
    ) {
        if (direction == towardPartner(state)) {
            // Only the neighbour toward the partner is checked. It must be this block with the
            // other HALF and the same LOWERED and FACING. Breaking one half of a raised plank
            // therefore turns the other half to air on the next shape update.
            return neighbour.is(this)
                    && neighbour.getValue(HALF) != state.getValue(HALF)
                    && neighbour.getValue(LOWERED) == state.getValue(LOWERED)
                    && neighbour.getValue(FACING) == state.getValue(FACING)
                ? state
                : Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbour, random);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // The upper half may be broken by a player who prevents drops or lacks the right tool. In
        // that case the lower half is cleared here with its drops suppressed, rather than through
        // updateShape.
        if (!level.isClientSide()
            && state.getValue(HALF) == DoubleBlockHalf.UPPER
            && (player.preventsBlockDrops() || !player.hasCorrectToolForDrops(state))) {
            BlockPos lower = partner(state, pos);
            BlockState there = level.getBlockState(lower);
            if (there.is(this) && there.getValue(HALF) == DoubleBlockHalf.LOWER) {
                level.setBlock(lower, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
                level.levelEvent(player, 2014, lower, Block.getId(there));
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Only lowered planks count as walkable for land path finding; raised planks and other
        // path types report false.
        return type == PathComputationType.LAND && state.getValue(LOWERED);
    }
}
