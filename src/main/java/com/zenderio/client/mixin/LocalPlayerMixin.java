/*
 * Runs after the player's vanilla crosshair raycast and casts a second ray against ships, using
 * the same eye and view direction. If a ship is hit and the vanilla result is missing, a miss or
 * farther away, the result becomes an entity hit on that ship.
 */
package com.zenderio.client.mixin;

import com.zenderio.ship.ShipCollision;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Lets the crosshair target a ship when it is closer than the vanilla hit.
@Mixin(LocalPlayer.class)
public abstract class LocalPlayerMixin {
	@Inject(
			method = "raycastHitResult",
			at = @At("RETURN"),
			cancellable = true
	)
	private void zenderio$aimAtShips(float partialTicks, Entity cameraEntity, CallbackInfoReturnable<HitResult> cir) {
		LocalPlayer player = (LocalPlayer) (Object) this;
		// The larger of the two reaches is used, so a ship can be targeted anywhere either kind of
		// interaction could reach.
		double range = Math.max(player.blockInteractionRange(), player.entityInteractionRange());
		Vec3 eye = cameraEntity.getEyePosition(partialTicks);
		Vec3 reach = eye.add(cameraEntity.getViewVector(partialTicks).scale(range));

		ShipCollision.ShipHit hit = ShipCollision.raycast(player.level(), eye, reach);
		if (hit == null) {
			return;
		}

		HitResult world = cir.getReturnValue();
		// Squared distances order hits the same way plain distances do. A null or missed vanilla
		// result always gives way to the ship.
		boolean nothingCloser = world == null
				|| world.getType() == HitResult.Type.MISS
				|| hit.location().distanceToSqr(eye) < world.getLocation().distanceToSqr(eye);
		if (nothingCloser) {
			cir.setReturnValue(new EntityHitResult(hit.ship(), hit.location()));
		}
	}
}
