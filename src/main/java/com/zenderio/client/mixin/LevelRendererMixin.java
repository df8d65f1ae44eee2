/*
 * Asks ShipFootprintRedraw, whenever the client decides whether a changed section is rebuilt at
 * once or left to the background builders, whether that section was queued beside a ship. A
 * queued section is rebuilt at once (and taken off the queue, so only once); any other section is
 * left to the game's own rule.
 */
package com.zenderio.client.mixin;

import com.zenderio.client.ship.ShipFootprintRedraw;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Rebuilds the sections around a ship's footprint at once.
@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
	@Inject(method = "rebuildsAtOnce", at = @At("HEAD"), cancellable = true)
	private void zenderio$redrawShipFootprint(long section, Vec3 camera, CallbackInfoReturnable<Boolean> cir) {
		if (ShipFootprintRedraw.takeUrgent(section)) {
			cir.setReturnValue(true);
		}
	}
}
