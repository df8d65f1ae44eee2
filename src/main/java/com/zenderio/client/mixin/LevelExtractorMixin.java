/*
 * Hooks the start of the client level extractor's block-change callback and hands each changed
 * position to ShipFootprintRedraw before the vanilla handling runs. The flags argument is ignored,
 * so every change is forwarded.
 */
package com.zenderio.client.mixin;

import com.zenderio.client.ship.ShipFootprintRedraw;

import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Passes every client block change on to the ship footprint redraw.
@Mixin(LevelExtractor.class)
public abstract class LevelExtractorMixin {
	@Inject(method = "blockChanged", at = @At("HEAD"))
	private void zenderio$noticeShipFootprint(BlockPos pos, int blockStateFlags, CallbackInfo ci) {
		ShipFootprintRedraw.blockChanged(pos);
	}
}
