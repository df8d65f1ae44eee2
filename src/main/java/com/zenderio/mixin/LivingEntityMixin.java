/*
 * Lets living entities climb ship ladders and sleep in ship beds by overriding vanilla's climb,
 * bed-existence, bed-placement and bed-orientation checks when ShipCollision or ShipBeds finds a
 * match under the entity. Each override marks the entity as standing on that ship. Waking is split
 * across stopSleeping: the head remembers the bed while the entity still counts as sleeping, and
 * the tail places it beside that bed.
 */
package com.zenderio.mixin;

import com.zenderio.ship.PirateShip;
import com.zenderio.ship.ShipBeds;
import com.zenderio.ship.ShipCollision;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    @Inject(method = "onClimbable", at = @At("RETURN"), cancellable = true)
    private void zenderio$climbShipLadders(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // If vanilla already reports climbing, or the entity is a spectator, gliding or riding,
        // vanilla's answer stands and no ship lookup is made.
        if (cir.getReturnValueZ() || self.isSpectator() || self.isFallFlying() || self.isPassenger()) return;
        PirateShip ship = ShipCollision.climbing(self);
        if (ship != null) {
            ShipCollision.markStanding(self, ship);
            cir.setReturnValue(true);
        }
    }

    /**
     * HEAD, so a bed found aboard answers true and vanilla's world-block check never runs for it.
     */
    @Inject(method = "checkBedExists", at = @At("HEAD"), cancellable = true)
    private void zenderio$bedAboard(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        ShipBeds.Aboard bed = ShipBeds.under(self);
        if (bed != null) {
            ShipCollision.markStanding(self, bed.ship());
            cir.setReturnValue(true);
        }
    }

    /**
     * The BlockPos argument is ignored, because the lying position comes from the ship bed under
     * the entity; without such a bed, vanilla's placement runs.
     */
    @Inject(method = "setPosToBed(Lnet/minecraft/core/BlockPos;)Z", at = @At("HEAD"), cancellable = true)
    private void zenderio$layInBedAboard(BlockPos ignored, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        ShipBeds.Aboard bed = ShipBeds.under(self);
        if (bed == null) return;
        Vec3 lying = ShipBeds.lyingIn(bed);
        self.setPos(lying.x, lying.y, lying.z);
        ShipCollision.markStanding(self, bed.ship());
        // True reports the entity as placed and cancels vanilla's placement.
        cir.setReturnValue(true);
    }

    @Inject(method = "getBedOrientation", at = @At("HEAD"), cancellable = true)
    private void zenderio$lyingAboard(CallbackInfoReturnable<Direction> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Only sleepers get a ship-bed facing; awake entities keep vanilla's orientation.
        if (!self.isSleeping()) return;
        ShipBeds.Aboard bed = ShipBeds.under(self);
        if (bed != null) cir.setReturnValue(ShipBeds.facing(bed));
    }

    /** The bed being woken from, remembered from the start of stopSleeping to its end. */
    @Unique private ShipBeds.@Nullable Aboard zenderio$wakingIn;

    @Inject(method = "stopSleeping", at = @At("HEAD"))
    private void zenderio$wakingAboard(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Looked up at HEAD while isSleeping still holds; an entity that isn't asleep stores null,
        // so the tail hook does nothing.
        zenderio$wakingIn = self.isSleeping() ? ShipBeds.under(self) : null;
    }

    @Inject(method = "stopSleeping", at = @At("TAIL"))
    private void zenderio$getUpAboard(CallbackInfo ci) {
        if (zenderio$wakingIn == null) return;
        LivingEntity self = (LivingEntity) (Object) this;
        // Moves the entity to the rise point beside that bed, overriding wherever vanilla's
        // wake-up left it.
        Vec3 up = ShipBeds.risingFrom(zenderio$wakingIn);
        self.setPos(up.x, up.y, up.z);
        ShipCollision.markStanding(self, zenderio$wakingIn.ship());
        // Cleared once used, since the field only spans a single stopSleeping call.
        zenderio$wakingIn = null;
    }
}
