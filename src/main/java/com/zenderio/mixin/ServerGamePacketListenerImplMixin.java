/*
 * Three hooks in the server's player packet handling consult ShipCollision. The no-blocks-around
 * check answers false for an entity a deck supports. Support-block syncing is skipped for a player
 * on a deck. The squared movement tolerance in position handling grows by the deck's drift
 * allowance. Together they keep a player on a moving deck from failing checks that look only at
 * world blocks.
 */
package com.zenderio.mixin;

import com.zenderio.ship.ShipCollision;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the server's movement checks accept a player standing on a ship's deck.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerImplMixin {

    @Shadow public ServerPlayer player;

    /** An entity supported by a ship's deck has blocks around it. */
    @Inject(method = "noBlocksAround", at = @At("HEAD"), cancellable = true)
    private void zenderio$shipDecksCount(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // False cancels vanilla's scan for nearby blocks; unsupported entities fall through to it.
        if (ShipCollision.isSupportedByShip(entity)) cir.setReturnValue(false);
    }

    /** A player standing on a deck gets no support blocks sent. */
    @Inject(method = "forceSendPlayerSupportBlocks", at = @At("HEAD"), cancellable = true)
    private void zenderio$shipDecksNeedNoSupportBlocks(CallbackInfo ci) {
        if (ShipCollision.isSupportedByShip(player)) ci.cancel();
    }

    /**
     * Widens the movement tolerance in {@code handlePlayerPositionChange} by the deck's drift, so a
     * player moving with the deck is accepted. Without any drift the vanilla value is kept.
     */
    @ModifyConstant(method = "handlePlayerPositionChange",
            constant = @Constant(doubleValue = 0.0625))
    private double zenderio$allowForTheDeck(double baseTolerance) {
        // A drift of zero or below means there is no deck motion to allow for.
        double drift = ShipCollision.deckDriftAllowance(player);
        if (drift <= 0.0) return baseTolerance;
        // The tolerance is a squared distance, so add the drift to its root and square again.
        double tolerance = Math.sqrt(baseTolerance) + drift;
        // Example: the base 0.0625 has root 0.25, and a drift of 0.5 gives 0.75, which is returned
        // squared as 0.5625.
        return tolerance * tolerance;
    }
}
