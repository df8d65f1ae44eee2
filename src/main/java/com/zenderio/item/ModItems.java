/*
 * Registers the mod's items in the item registry as the class loads, each one through register,
 * which builds a key from the name and sets it on the properties. init then places the items in
 * the creative tabs and adds a doubloon pool to two treasure loot tables. init only adds
 * listeners, so it belongs once at startup.
 */
package com.zenderio.item;

import com.zenderio.Yarr;

import java.util.List;
import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

/** Zenderio's items. */
public final class ModItems {
    /** A drink that makes you tipsy; leaves a glass bottle behind. */
    public static final Item RUM = register("rum", RumItem::new, new Item.Properties()
            .food(new FoodProperties.Builder()
                            .nutrition(2)
                            .saturationModifier(0.1F)
                            .alwaysEdible()
                            .build(),
                    Consumables.DEFAULT_DRINK)
            .craftRemainder(Items.GLASS_BOTTLE)
            .usingConvertsTo(Items.GLASS_BOTTLE)
            .stacksTo(16));

    /** A pirate hat, worn on the head. */
    public static final Item TRICORN = register("tricorn", Item::new, new Item.Properties()
            .stacksTo(1)
            .equippable(EquipmentSlot.HEAD));

    /** Pirate gold, found in treasure chests. */
    public static final Item GOLD_DOUBLOON = register("gold_doubloon", Item::new, new Item.Properties());

    /** A glinting doubloon with a line of lore. */
    public static final Item CURSED_DOUBLOON = register("cursed_doubloon", Item::new, new Item.Properties()
            .rarity(Rarity.UNCOMMON)
            .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
            .component(DataComponents.LORE, new ItemLore(List.of(
                    Component.translatable("item.zenderio.cursed_doubloon.lore")
                            .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC)))));

    /**
     * A plain item with default properties; init shows it in the ingredients tab after string.
     */
    public static final Item ROPE = register("rope", Item::new, new Item.Properties());

    private ModItems() {
    }

    /** Adds the items to the creative tabs and puts doubloons in treasure loot tables. */
    public static void init() {
        // Each modifyOutputEvent listener runs when its tab's contents are built and inserts
        // relative to an existing vanilla entry.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FOOD_AND_DRINKS)
                .register((FabricCreativeModeTabOutput output) -> output.insertAfter(Items.HONEY_BOTTLE, RUM));
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.COMBAT)
                .register((FabricCreativeModeTabOutput output) -> output.insertBefore(Items.LEATHER_HELMET, TRICORN));
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.INGREDIENTS)
                .register((FabricCreativeModeTabOutput output) -> {
                    output.insertAfter(Items.GOLD_INGOT, GOLD_DOUBLOON);
                    // This must come after the line above, since it anchors on the doubloon just
                    // placed, giving the order gold ingot, gold doubloon, cursed doubloon.
                    output.insertAfter(GOLD_DOUBLOON, CURSED_DOUBLOON);
                    output.insertAfter(Items.STRING, ROPE);
                });
        LootTableEvents.MODIFY.register((ResourceKey<LootTable> key, LootTable.Builder table, LootTableSource source, HolderLookup.Provider registries) -> {
            // isBuiltin skips tables replaced by data packs, so only the vanilla shipwreck and
            // buried treasure tables gain doubloons.
            if (source.isBuiltin() && (key.equals(BuiltInLootTables.SHIPWRECK_TREASURE) || key.equals(BuiltInLootTables.BURIED_TREASURE))) {
                // A separate pool next to the table's own pools rolls once by default, adding 4 to
                // 16 doubloons per chest on top of the usual loot.
                table.withPool(LootPool.lootPool().add(LootItem.lootTableItem(GOLD_DOUBLOON)
                        .apply(SetItemCountFunction.setCount(ContextIntProviders.between(4, 16)))));
            }
        });
    }

    private static Item register(final String name, final Function<Item.Properties, Item> factory, final Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Yarr.id(name));
        // setId runs before the factory, so the item is built from properties that already carry
        // its registry key, and the same key then registers it.
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
