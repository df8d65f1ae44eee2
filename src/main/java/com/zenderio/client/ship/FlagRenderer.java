/*
 * Block entity renderer for flags. Extraction copies the block's kind and facing into a reusable
 * State and computes a ripple phase from game time and block position. Submit hands these to
 * FlagCloth with a fixed light breeze and no extra yaw.
 */
package com.zenderio.client.ship;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenderio.ship.FlagBlock;
import com.zenderio.ship.FlagBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class FlagRenderer implements BlockEntityRenderer<FlagBlockEntity, FlagRenderer.State> {
	public static class State extends BlockEntityRenderState {
		/**
		 * Kind keeps this default unless the block is a FlagBlock, while facing is always read
		 * from the block state.
		 */
		FlagBlock.Kind kind = FlagBlock.Kind.JOLLY_ROGER;
		Direction facing = Direction.NORTH;
		float phase;
	}

	public FlagRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public FlagRenderer.State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(
			FlagBlockEntity blockEntity,
			FlagRenderer.State state,
			float partialTick,
			Vec3 cameraPosition,
			ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay
	) {
		BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, crumblingOverlay);
		state.facing = blockEntity.getBlockState().getValue(FlagBlock.FACING);
		if (blockEntity.getBlockState().getBlock() instanceof FlagBlock flag) {
			state.kind = flag.kind();
		}
		// The position offsets the phase: identical flags in a row would otherwise ripple as one.
		long seed = blockEntity.getBlockPos().hashCode();
		// With no level, time is 0. Otherwise the game time wraps every 24000 ticks before the
		// partial tick is added, which keeps the float small.
		float time = blockEntity.getLevel() == null ? 0 : blockEntity.getLevel().getGameTime() % 24000L
				+ partialTick;
		// Ticks become seconds and are scaled by rate(0.45) = 0.7825. The low six bits of the
		// position's hash, which change with x and z alike, add an offset from 0 to 63/64.
		state.phase = FlagCloth.rate(FlagCloth.LIGHT_AIR) * (time / 20.0F) + (float) (seed & 0x3F) / 64.0F;
	}

	@Override
	public void submit(FlagRenderer.State state, PoseStack poseStack, SubmitNodeCollector node, CameraRenderState cameraRenderState) {
		// Block flags fly in a fixed light breeze.
		FlagCloth.submit(poseStack, node, state.kind, state.facing, 0.0F, FlagCloth.LIGHT_AIR, state.phase, state.lightCoords);
	}

	// The cloth reaches beyond its block, so keep drawing it when the block itself is out of view.
	@Override
	public boolean shouldRenderOffScreen() {
		return true;
	}
}
