/*
 * The treasure chest block: a chest of 27 slots that pays its burier a map. It holds a
 * TreasureChestBlockEntity and opens a three-row chest menu over it when used. Burying is noticed
 * through neighbour updates: setting a block next to the chest, and so the one above it, updates
 * the chest, and on the server it asks TreasureMaps.tryIssueMap, which checks for itself that the
 * chest is filled, covered and has issued no map yet, so an update from any other side does no
 * harm. Breaking the chest spills its contents, as for any container block entity.
 */
package com.zenderio.treasure;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/** A chest that, once filled and buried, gives the burier a map to it. */
public class TreasureChestBlock extends BaseEntityBlock {

	/** The codec of this block type. */
	public static final MapCodec<TreasureChestBlock> CODEC = simpleCodec(TreasureChestBlock::new);

	@Override
	protected MapCodec<TreasureChestBlock> codec() {
		return CODEC;
	}

	public TreasureChestBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new TreasureChestBlockEntity(pos, state);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		if (!level.isClientSide() && level.getBlockEntity(pos) instanceof TreasureChestBlockEntity chest) {
			player.openMenu(chest);
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	protected void neighborChanged(
			BlockState state,
			Level level,
			BlockPos pos,
			Block block,
			@Nullable Orientation orientation,
			boolean movedByPiston) {
		// Only the server hands out maps; the chest's own checks decide whether this one does.
		if (level instanceof ServerLevel serverLevel
				&& level.getBlockEntity(pos) instanceof TreasureChestBlockEntity chest) {
			TreasureMaps.tryIssueMap(serverLevel, pos, chest);
		}
	}
}
