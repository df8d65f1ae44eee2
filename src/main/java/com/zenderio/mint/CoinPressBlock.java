/*
 * The coin press block. It holds a CoinPressBlockEntity, which does the striking; the block only
 * joins it to the game. getTicker gives the entity a server ticker that calls its tick, so ingots
 * turn into doubloons while the press is loaded; the client gets none, since striking changes the
 * contents and only the server may. Using the press opens its menu through the entity, which is
 * its own MenuProvider. Breaking it spills the contents, as for any container block entity.
 */
package com.zenderio.mint;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/** Strikes gold ingots into doubloons; see {@link CoinPressBlockEntity}. */
public class CoinPressBlock extends BaseEntityBlock {

    /** The codec of this block type. */
    public static final MapCodec<CoinPressBlock> CODEC = simpleCodec(CoinPressBlock::new);

    @Override
    protected MapCodec<CoinPressBlock> codec() {
        return CODEC;
    }

    public CoinPressBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CoinPressBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide()) {
            return null;
        }
        return createTickerHelper(type, ModMint.COIN_PRESS_ENTITY, (tickLevel, pos, tickState, blockEntity) ->
                // The client got no ticker above, so the level here is always the server's.
                ((CoinPressBlockEntity) blockEntity).tick((ServerLevel) tickLevel));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The server opens the menu and the client follows it; both count the click as used.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof CoinPressBlockEntity press) {
            player.openMenu(press);
        }
        return InteractionResult.SUCCESS;
    }
}
