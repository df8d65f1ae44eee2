// Stand-in for Minecraft's MerchantResultSlot: the trade screen's result; taking it pays the offer from the payment slots and tells the merchant.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantResultSlot extends Slot {
    private final AbstractVillager merchant;
    private final MerchantOffer offer;

    /** Slot 2 of {@code slots}, whose slots 0 and 1 hold the payment for the chosen offer. */
    public MerchantResultSlot(AbstractVillager merchant, Container slots, MerchantOffer offer) {
        super(slots, 2, 220, 37);
        this.merchant = merchant;
        this.offer = offer;
    }

    /** The result was taken: the payment is used up and the trade goes through. */
    @Override
    public void onTake(Player player, ItemStack stack) {
        if (offer.take(container.getItem(0), container.getItem(1))) merchant.notifyTrade(offer);
        super.onTake(player, stack);
    }
}
