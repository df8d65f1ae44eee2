/*
 * Joins the client's mouse buttons to ship work: the attack press starts mining a ship block
 * (ShipMining.start), the attack key held or released each tick goes on with it or drops it
 * (ShipMining.tick), and the use press cuts a rigging line aimed at with shears
 * (RopeCutting.tryCut). A press the mod used is not handled again by vanilla.
 */
package com.zenderio.client.mixin;

import com.zenderio.client.ship.RopeCutting;
import com.zenderio.client.ship.ShipMining;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Mining ship blocks and cutting rope by the attack and use keys.
@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
	/**
	 * A press aimed at a ship block starts mining it. The result says whether the press broke a
	 * block, as vanilla's does: in creative it did, so the held key waits for the next tick.
	 */
	@Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
	private void zenderio$mineShip(CallbackInfoReturnable<Boolean> cir) {
		Minecraft minecraft = (Minecraft) (Object) this;
		if (ShipMining.start(minecraft)) {
			cir.setReturnValue(minecraft.player.isCreative());
		}
	}

	/** Every tick, whether or not the key is held, so letting go drops the mining target. */
	@Inject(method = "continueAttack", at = @At("HEAD"))
	private void zenderio$keepMining(boolean held, CallbackInfo ci) {
		ShipMining.tick((Minecraft) (Object) this, held);
	}

	/** Shears aimed at a line cut it instead of being used. */
	@Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
	private void zenderio$cutRope(CallbackInfo ci) {
		if (RopeCutting.tryCut((Minecraft) (Object) this)) {
			ci.cancel();
		}
	}
}
