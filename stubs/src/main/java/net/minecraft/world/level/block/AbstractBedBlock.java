// Stand-in for Minecraft's AbstractBedBlock: a two-cell bed (foot where placed, head along FACING) that players sleep in at night.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import org.jspecify.annotations.Nullable;

public abstract class AbstractBedBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;

    protected AbstractBedBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(PART, BedPart.FOOT).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only FACING and PART; Minecraft's bed also has an OCCUPIED property, which its
        // updateShape copies from the other half.
        builder.add(FACING, PART);
    }

    /** From one half toward the other. */
    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(PART) == BedPart.FOOT ? facing : facing.getOpposite();
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection();
        BlockPos head = context.getClickedPos().relative(facing);
        Level level = context.getLevel();
        return level.getBlockState(head).canBeReplaced(context) && level.getWorldBorder().isWithinBounds(head)
                ? defaultBlockState().setValue(FACING, facing) : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity by, ItemStack stack) {
        if (!level.isClientSide()) {
            level.setBlock(pos.relative(state.getValue(FACING)), state.setValue(PART, BedPart.HEAD), Block.UPDATE_ALL);
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
                                     BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
        if (direction == getConnectedDirection(state)) {
            return neighbour.is(this) && neighbour.getValue(PART) != state.getValue(PART) ? state : Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    /** At night the player lies down in the head cell; by day they are told they cannot. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        BlockPos head = state.getValue(PART) == BedPart.HEAD ? pos : pos.relative(state.getValue(FACING));
        if (!level.getBlockState(head).is(this)) return InteractionResult.CONSUME;
        // Occupancy is found by scanning sleeping players, so a sleeping villager never blocks the
        // bed; Minecraft reads OCCUPIED and wakes a villager lying in it.
        for (Player other : level.players()) {
            if (other.isSleeping() && other.getSleepingPos().map(head::equals).orElse(false)) {
                player.sendOverlayMessage(Component.translatable("block.minecraft.bed.occupied"));
                return InteractionResult.SUCCESS;
            }
        }
        // Minecraft's other checks are skipped: no explosion where beds do not work, no distance,
        // obstruction or nearby-monster checks, and no spawn point is set.
        if (!level.isDarkOutside()) {
            player.sendOverlayMessage(Component.translatable("block.minecraft.bed.no_sleep"));
            return InteractionResult.SUCCESS;
        }
        player.startSleeping(head);
        if (level instanceof net.minecraft.server.level.ServerLevel server) server.updateSleepingPlayerList();
        return InteractionResult.SUCCESS;
    }
}
