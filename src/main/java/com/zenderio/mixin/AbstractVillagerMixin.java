/*
 * Hooks every merchant's trade settlement and places a ship order through Shipyards when the
 * traded result carries a plan, the merchant is a shipwright villager on the server, and a player
 * is trading. Right after the order, that villager's offers are rebuilt by ShipwrightTrades.
 */
package com.zenderio.mixin;

import com.zenderio.shipyard.ModShipyard;
import com.zenderio.shipyard.ShipwrightTrades;
import com.zenderio.shipyard.Shipyards;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.trading.MerchantOffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The ship is ordered when a shipwright settles a trade whose result names a plan; the result
 * also says whether it was paid in full.
 */
@Mixin(AbstractVillager.class)
public abstract class AbstractVillagerMixin {

    /**
     * HEAD, so the order is placed before vanilla's own notifyTrade handling runs.
     */
    @Inject(method = "notifyTrade", at = @At("HEAD"))
    private void zenderio$shipOrdered(MerchantOffer offer, CallbackInfo ci) {
        AbstractVillager self = (AbstractVillager) (Object) this;
        // A null plan means the result names none, which ends the hook for every ordinary trade.
        String plan = ShipwrightTrades.planOf(offer.getResult());
        // Each guard returns silently: a non-villager merchant, another profession, the client
        // side or no trading player all mean no order.
        if (plan == null || !((Object) self instanceof Villager villager)
                || !ModShipyard.isShipwright(villager.getVillagerData().profession())
                || !(self.level() instanceof ServerLevel level) || self.getTradingPlayer() == null) return;
        // The paid-in-full flag is read from the same result stack the plan came from.
        Shipyards.order(level, villager, plan, ShipwrightTrades.isPaidInFull(offer.getResult()),
                self.getTradingPlayer());
        // Refresh the shipwright's offers right after the order.
        ShipwrightTrades.offer(level.getServer(), villager, self.getOffers());
    }
}
