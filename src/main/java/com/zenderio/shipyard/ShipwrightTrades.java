/*
 * Builds the shipwright villager's trade list from the published ship plans, and makes the order
 * tickets those trades sell. offer takes each published plan that loads and passes Drydock::fits,
 * prices it from its ShipBill, and adds three offers for it. order and paidInFull build the ticket
 * stacks and tag them with the plan name in custom data. isPaidInFull and planOf read those tags
 * back from any stack, so the PLAN and PAID_IN_FULL keys must match between the builders and the
 * readers.
 */
package com.zenderio.shipyard;

import com.zenderio.item.ModItems;
import com.zenderio.ship.ShipBill;
import com.zenderio.ship.ShipPlans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public final class ShipwrightTrades {
    /** Materials a gold doubloon is worth when working out the fee. */
    private static final int MATERIALS_PER_DOUBLOON = 10;
    /** The fee is never free — she charges at least this much, nor more than MOST_FEE however big the ship. */
    private static final int LEAST_FEE = 1;
    private static final int MOST_FEE = 64;
    /** Doubloons per material when quoting the price of a paid-in-full order. */
    private static final float DOUBLOONS_PER_MATERIAL = 1.4f;
    /** Doubloons a diamond counts for when the fee is paid in diamonds. */
    private static final int DOUBLOONS_PER_DIAMOND = 4;
    private static final int MAX_USES = 999;
    private static final int XP = 10;

    /** Custom data key holding the plan name. */
    public static final String PLAN = "plan";
    /** Custom data flag marking an order that is already paid in full. */
    public static final String PAID_IN_FULL = "paid_in_full";

    /**
     * Static-only holder; it is never instantiated.
     */
    private ShipwrightTrades() {}

    /** Fill in the shipwright's offers — three for each published plan that fits the drydock. */
    public static void offer(MinecraftServer server, Villager shipwright, MerchantOffers offers) {
        // The offers are rebuilt from scratch on every call.
        offers.clear();
        for (String plan : ShipPlans.published(server)) {
            ShipPlans.load(server, plan).filter(Drydock::fits).ifPresent(samples -> {
                Map<ShipBill.Material, Integer> bill = ShipBill.of(server, samples);
                // costliness is the total count of every material on the bill, whatever its kind.
                int costliness = bill.values().stream().mapToInt(Integer::intValue).sum();
                // Integer division, then clamping: 137 materials gives 13 doubloons, 5 materials
                // gives 0, which is raised to 1, and 2000 gives 200, which is capped at 64.
                int fee = Mth.clamp(costliness / MATERIALS_PER_DOUBLOON, LEAST_FEE, MOST_FEE);

                // This stack goes to the doubloon offer, and the diamond offer gets a copy, so the
                // two offers never hold the same ItemStack instance.
                ItemStack order = order(plan, bill);
                // The order for doubloons or for diamonds, plus a paid-in-full order for the same fee.
                List<MerchantOffer> planOffers = List.of(
                        new MerchantOffer(new ItemCost(ModItems.GOLD_DOUBLOON, fee), order, MAX_USES, XP, 0f),
                        new MerchantOffer(new ItemCost(Items.DIAMOND, Math.max(1, Mth.ceil(fee / (float) DOUBLOONS_PER_DIAMOND))),
                                order.copy(), MAX_USES, XP, 0f),
                        new MerchantOffer(new ItemCost(ModItems.GOLD_DOUBLOON, fee), paidInFull(plan, bill), MAX_USES, XP, 0f));
                // The whole list goes out of stock together when the shipwright can't take this plan.
                boolean free = shipwright.level() instanceof ServerLevel level
                        && Shipyards.canTake(level, shipwright, samples);
                for (var offer : planOffers) {
                    // Offers are added whether or not they are out of stock, so a plan the
                    // shipwright can't take still stays in the list.
                    if (!free) offer.setToOutOfStock();
                    offers.add(offer);
                }
            });
        }
    }

    /** Explains why there are no offers: no published plans, or none that fit. */
    public static Component whyNone(MinecraftServer server) {
        // This is checked first, so the none-fit message is only returned when at least one plan
        // is published.
        if (ShipPlans.published(server).isEmpty()) {
            return Component.translatable("zenderio.shipyard.no_plans");
        }
        return Component.translatable("zenderio.shipyard.none_fit",
                Drydock.LENGTH - 2, Drydock.WIDTH);
    }

    /** Builds a ship order for the named plan, listing its bill of materials. */
    public static ItemStack order(String plan, Map<ShipBill.Material, Integer> bill) {
        ItemStack ticket = new ItemStack(ModShipyard.SHIP_ORDER);
        ticket.set(DataComponents.ITEM_NAME, Component.translatable("item.zenderio.ship_order.for", plan));

        List<Component> demands = new ArrayList<>();
        demands.add(Component.translatable("item.zenderio.ship_order.needs").withStyle(ChatFormatting.GRAY));
        // Adds one blue lore line per material, in the map's iteration order, giving the count and
        // the material's name().
        bill.forEach((material, count) -> demands.add(Component.translatable(
                "item.zenderio.ship_order.line", count, material.name()).withStyle(ChatFormatting.BLUE)));
        demands.add(Component.translatable("item.zenderio.ship_order.stock")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        ticket.set(DataComponents.LORE, new ItemLore(demands));

        // Only the plan name is stored, so planOf can recover it, and isPaidInFull reads false for
        // this ticket because PAID_IN_FULL is absent.
        CompoundTag data = new CompoundTag();
        data.putString(PLAN, plan);
        ticket.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        return ticket;
    }

    /**
     * Builds a ship order for the named plan that is already paid in full, quoting the bill's price
     * in doubloons.
     */
    public static ItemStack paidInFull(String plan, Map<ShipBill.Material, Integer> bill) {
        ItemStack ticket = new ItemStack(ModShipyard.SHIP_ORDER);
        ticket.set(DataComponents.ITEM_NAME, Component.translatable("item.zenderio.ship_order.paid_for", plan));
        ticket.set(DataComponents.LORE, new ItemLore(List.of(
                Component.translatable("item.zenderio.ship_order.found").withStyle(ChatFormatting.GRAY),
                Component.translatable("item.zenderio.ship_order.line", price(bill),
                        new ItemStack(ModItems.GOLD_DOUBLOON).getHoverName()).withStyle(ChatFormatting.GOLD),
                Component.translatable("item.zenderio.ship_order.stock_paid")
                        .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC))));

        CompoundTag data = new CompoundTag();
        data.putString(PLAN, plan);
        // This flag is what isPaidInFull checks; the lore alone does not mark the ticket as paid.
        data.putBoolean(PAID_IN_FULL, true);
        ticket.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        return ticket;
    }

    /** The bill's price in doubloons, at least one. */
    public static int price(Map<ShipBill.Material, Integer> bill) {
        // This is the same sum as costliness in offer, but priced at 1.4 doubloons per material
        // and rounded up: 137 materials gives ceil(191.8) = 192, and an empty bill gives 0, which
        // is raised to 1.
        int materials = bill.values().stream().mapToInt(Integer::intValue).sum();
        return Math.max(1, Mth.ceil(materials * DOUBLOONS_PER_MATERIAL));
    }

    /**
     * True only for a ship order whose custom data carries PAID_IN_FULL set to true; any other
     * item, a ticket without custom data, or a missing flag gives false.
     */
    public static boolean isPaidInFull(ItemStack ticket) {
        CustomData data = ticket.get(DataComponents.CUSTOM_DATA);
        return ticket.is(ModShipyard.SHIP_ORDER)
                && data != null && data.copyTag().getBooleanOr(PAID_IN_FULL, false);
    }

    /** Which plan an order is for, or null if it isn't a ship order or names no plan. */
    public static String planOf(ItemStack ticket) {
        if (!ticket.is(ModShipyard.SHIP_ORDER)) return null;
        CustomData data = ticket.get(DataComponents.CUSTOM_DATA);
        // A ship order lacking custom data or a PLAN string yields null, just like the non-order
        // case above.
        return data == null ? null : data.copyTag().getString(PLAN).orElse(null);
    }
}
