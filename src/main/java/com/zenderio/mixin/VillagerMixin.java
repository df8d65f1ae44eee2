/*
 * Shipwright villagers get a stock built by ShipwrightTrades. It is rebuilt whenever vanilla would
 * update trades, at every trading start and on each grown main-hand click, and that click shows an
 * overlay reason when the stock is empty. On each server AI tick, a trading shipwright is frozen
 * in place, and every villager is handed to GunCrew. Other professions keep vanilla behaviour
 * apart from that GunCrew call.
 */
package com.zenderio.mixin;

import com.zenderio.shipyard.ModShipyard;
import com.zenderio.shipyard.ShipwrightTrades;
import com.zenderio.village.GunCrew;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A shipwright's stock is set by {@link ShipwrightTrades}, rewritten whenever trades are updated or
 * trading starts.
 */
@Mixin(Villager.class)
public abstract class VillagerMixin {

    /** A shipwright's stock replaces vanilla's trade update; other professions keep vanilla's. */
    @Inject(method = "updateTrades", at = @At("HEAD"), cancellable = true)
    private void zenderio$shipwrightTrades(ServerLevel level, CallbackInfo ci) {
        Villager self = (Villager) (Object) this;
        if (!ModShipyard.isShipwright(self.getVillagerData().profession())) return;
        // The villager's live offers list is handed over, and cancelling keeps vanilla's trade
        // update from adding to it.
        ShipwrightTrades.offer(level.getServer(), self, self.getOffers());
        ci.cancel();
    }

    /** Every browse gets a freshly set stock. */
    @Inject(method = "startTrading", at = @At("HEAD"))
    private void zenderio$freshShipwrightTrades(Player player, CallbackInfo ci) {
        Villager self = (Villager) (Object) this;
        // The client side skips the restock because it has no ServerLevel to reach the server
        // through.
        if (self.level() instanceof ServerLevel level
                && ModShipyard.isShipwright(self.getVillagerData().profession()))
            ShipwrightTrades.offer(level.getServer(), self, self.getOffers());
    }

    /** A shipwright who is trading stands still. */
    @Inject(method = "customServerAiStep", at = @At("TAIL"))
    private void zenderio$standStillToTrade(ServerLevel level, CallbackInfo ci) {
        Villager self = (Villager) (Object) this;
        if (!self.isTrading() || !ModShipyard.isShipwright(self.getVillagerData().profession())) return;
        // Movement is stopped at every layer: the brain forgets its walk target so no new path is
        // planned, navigation drops the current path, and the move control aims at the villager's
        // own position at speed 0.
        self.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        self.getNavigation().stop();
        self.getMoveControl().setWantedPosition(self.getX(), self.getY(), self.getZ(), 0);
    }

    /** A recruited gunner keeps to his post. */
    @Inject(method = "customServerAiStep", at = @At("TAIL"))
    private void zenderio$manTheGuns(ServerLevel level, CallbackInfo ci) {
        // GunCrew receives every villager on every AI tick, whatever its profession.
        GunCrew.keepPost((Villager) (Object) this);
    }

    /**
     * HEAD, so the restock and message come before vanilla handles the click; the hook never
     * cancels it.
     */
    @Inject(method = "mobInteract", at = @At("HEAD"))
    private void zenderio$sayWhyNoShips(Player player, InteractionHand hand,
                                        CallbackInfoReturnable<InteractionResult> cir) {
        Villager self = (Villager) (Object) this;
        if (!(self.level() instanceof ServerLevel level)) return;
        // Only the main-hand click of a grown shipwright counts.
        if (hand != InteractionHand.MAIN_HAND || self.isBaby()
                || !ModShipyard.isShipwright(self.getVillagerData().profession())) return;
        // Restock on the click, and say why when nothing is on offer.
        ShipwrightTrades.offer(level.getServer(), self, self.getOffers());
        // Checked after restocking, so an empty list means ShipwrightTrades had nothing to offer,
        // and whyNone supplies the overlay reason.
        if (self.getOffers().isEmpty())
            player.sendOverlayMessage(ShipwrightTrades.whyNone(level.getServer()));
    }
}
