// Stand-in for Minecraft's MerchantOffer: one trade, its price, result and how often it can be made.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final int xp;

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
    }

    public ItemStack getResult() {
        return result;
    }

    public int getXp() {
        return xp;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    public void setToOutOfStock() {
        uses = maxUses;
    }

    /** Pays for one trade out of the payment stacks; false when they fall short or it is sold out. */
    public boolean take(ItemStack paymentA, ItemStack paymentB) {
        if (isOutOfStock() || !baseCostA.test(paymentA) || paymentA.getCount() < baseCostA.count()) return false;
        paymentA.shrink(baseCostA.count());
        return true;
    }

    public void increaseUses() {
        uses++;
    }
}
