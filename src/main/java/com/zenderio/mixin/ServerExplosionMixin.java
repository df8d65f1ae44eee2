/*
 * Before a server explosion does its vanilla work, passes its level, center and radius to
 * ShipDamage so ships in range take damage. An explosion that leaves blocks alone skips this.
 */
package com.zenderio.mixin;

import com.zenderio.ship.ShipDamage;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerExplosion.class)
public abstract class ServerExplosionMixin {

    /**
     * Shadows of the explosion's own accessors, so the hook reads the same level, center and
     * radius vanilla uses.
     */
    @Shadow public abstract ServerLevel level();
    @Shadow public abstract Vec3 center();
    @Shadow public abstract float radius();
    /** Explosions that leave world blocks alone leave ship hulls alone too. */
    @Shadow protected abstract boolean interactsWithBlocks();

    /**
     * HEAD, so ship damage lands before vanilla's block and entity effects for the same explosion.
     */
    @Inject(method = "explode", at = @At("HEAD"))
    private void zenderio$damageShips(CallbackInfoReturnable<Integer> cir) {
        if (interactsWithBlocks()) ShipDamage.explosion(level(), center(), radius());
    }
}
