/*
 * Post-processes every entity's collision-adjusted movement so ShipCollision can clip it further
 * against ships. Vanilla's block and entity collision has already run when the vector arrives
 * here.
 */
package com.zenderio.mixin;

import com.zenderio.ship.ShipCollision;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class EntityMixin {

    @Inject(method = "collide", at = @At("RETURN"), cancellable = true)
    private void zenderio$collideWithShips(Vec3 delta, CallbackInfoReturnable<Vec3> cir) {
        Vec3 result = ShipCollision.collide((Entity) (Object) this, cir.getReturnValue());
        // Identity comparison: only a different instance replaces vanilla's return value, so
        // ShipCollision leaves movement untouched by returning the same vector.
        if (result != cir.getReturnValue()) {
            cir.setReturnValue(result);
        }
    }
}
