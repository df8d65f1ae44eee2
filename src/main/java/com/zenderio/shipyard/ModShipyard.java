/*
 * Registers the shipwright trade with the game registries. The table block, its item and the order
 * item are registered by static initialisers when the class first loads, while init() registers
 * the workstation point of interest and the villager profession bound to it, calls Shipyards.init
 * and adds the table item to the functional blocks tab. init() is meant to run once during mod
 * setup; running it twice would register the same keys again.
 */
package com.zenderio.shipyard;

import com.google.common.collect.ImmutableSet;
import com.zenderio.Yarr;

import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.object.builder.v1.world.poi.PoiHelper;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;

/**
 * The shipwright's trade: the shipwright table and its item, the ship order item,
 * and the shipwright villager profession.
 */
public final class ModShipyard {
    private ModShipyard() {}

    private static final ResourceKey<Block> TABLE_KEY = ResourceKey.create(Registries.BLOCK, Yarr.id("shipwright_table"));
    /**
     * The same key goes to setId, which the block properties need before the block is built.
     */
    public static final Block SHIPWRIGHT_TABLE = Registry.register(BuiltInRegistries.BLOCK, TABLE_KEY,
            new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .instrument(NoteBlockInstrument.BASS)
                    .strength(2.5f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
                    .setId(TABLE_KEY)));

    private static final ResourceKey<Item> TABLE_ITEM_KEY = ResourceKey.create(Registries.ITEM, Yarr.id("shipwright_table"));
    /**
     * useBlockDescriptionPrefix gives the item the block's translation key.
     */
    public static final Item SHIPWRIGHT_TABLE_ITEM = Registry.register(BuiltInRegistries.ITEM, TABLE_ITEM_KEY,
            new BlockItem(SHIPWRIGHT_TABLE, new Item.Properties().useBlockDescriptionPrefix().setId(TABLE_ITEM_KEY)));

    /** The ship order item; does not stack. */
    private static final ResourceKey<Item> ORDER_KEY = ResourceKey.create(Registries.ITEM, Yarr.id("ship_order"));
    public static final Item SHIP_ORDER = Registry.register(BuiltInRegistries.ITEM, ORDER_KEY,
            new Item(new Item.Properties().stacksTo(1).setId(ORDER_KEY)));

    /** The point of interest a shipwright works at: the shipwright table. */
    public static final ResourceKey<PoiType> SHIPWRIGHT_POI = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Yarr.id("shipwright"));

    /**
     * Only a key here; the profession itself is registered in init().
     */
    public static final ResourceKey<VillagerProfession> SHIPWRIGHT = ResourceKey.create(Registries.VILLAGER_PROFESSION, Yarr.id("shipwright"));

    /** Is this profession our shipwright's trade? */
    public static boolean isShipwright(Holder<VillagerProfession> profession) {
        // Compares by registry key, not by object identity.
        return profession.is(SHIPWRIGHT);
    }

    public static void init() {
        // One ticket and a search distance of 1; the shipwright table is the only block that
        // counts as this workplace.
        PoiHelper.register(SHIPWRIGHT_POI.identifier(), 1, 1, SHIPWRIGHT_TABLE);
        // Both job-site tests accept only the shipwright point of interest; there are no requested
        // items or secondary points, the work sound is axe stripping, and the trade map is empty.
        Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, SHIPWRIGHT, new VillagerProfession(
                Component.translatable("entity.zenderio.villager.shipwright"),
                poi -> poi.is(SHIPWRIGHT_POI),
                poi -> poi.is(SHIPWRIGHT_POI),
                ImmutableSet.of(),
                ImmutableSet.of(),
                SoundEvents.AXE_STRIP.value(),
                Int2ObjectMaps.emptyMap()
        ));

        Shipyards.init();

        // Inserts the table item right after the cartography table in the functional blocks tab.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS).register(output ->
                output.insertAfter(Items.CARTOGRAPHY_TABLE, SHIPWRIGHT_TABLE_ITEM));
    }
}
