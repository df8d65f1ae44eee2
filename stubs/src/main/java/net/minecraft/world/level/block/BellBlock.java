// Stand-in for Minecraft's BellBlock: a bell that rings when used or struck, swinging its block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import org.jspecify.annotations.Nullable;

public class BellBlock extends BaseEntityBlock {
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final SoundEvent BELL_SOUND = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block.bell.use"));

    public BellBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only FACING; Minecraft's bell also has ATTACHMENT and POWERED, and redstone rings it.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Rings from any hit, where Minecraft rings only when the hit lands on the bell's body for
        // its attachment, and also awards the bell-ring statistic.
        return attemptToRing(player, level, pos, hit.getDirection()) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    public boolean attemptToRing(Level level, BlockPos pos, @Nullable Direction direction) {
        return attemptToRing(null, level, pos, direction);
    }

    /** Swings the bell and plays its sound; false when there is no bell entity there. */
    public boolean attemptToRing(@Nullable Entity ringer, Level level, BlockPos pos, @Nullable Direction direction) {
        if (!(level.getBlockEntity(pos) instanceof BellBlockEntity bell)) return false;
        bell.onHit(direction != null ? direction : level.getBlockState(pos).getValue(FACING));
        level.playSound(null, pos, BELL_SOUND, SoundSource.BLOCKS, 2.0F, 1.0F);
        level.gameEvent(ringer, GameEvent.BLOCK_CHANGE, pos);
        return true;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BellBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // One tick method on both sides; Minecraft passes separate client and server ticks.
        return createTickerHelper(type, BlockEntityType.BELL, BellBlockEntity::tick);
    }
}
