/*
 * Gives every dolphin a BowWaveGoal beside its own goals, so the riders BowRiders pairs with a
 * ship are steered to her bow.
 */
package com.zenderio.mixin;

import com.zenderio.dolphin.BowWaveGoal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.dolphin.Dolphin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adds the bow-wave goal when a dolphin registers its goals. */
@Mixin(Dolphin.class)
public abstract class DolphinMixin {

    /** Priority 2, behind breathing and finding water, so a rider still surfaces for air. */
    @Inject(method = "registerGoals", at = @At("TAIL"))
    private void zenderio$rideBowWaves(CallbackInfo ci) {
        ((Mob) (Object) this).goalSelector.addGoal(2, new BowWaveGoal((Dolphin) (Object) this));
    }
}
