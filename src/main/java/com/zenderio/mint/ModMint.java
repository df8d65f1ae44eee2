/*
 * Registers the coin press and coffer blocks with their block items, block entity types and menus,
 * then hooks them into a creative tab and into loot. Static fields are initialised in declaration
 * order, so each block is registered before the item and block entity type that refer to it. init
 * places both items in the functional blocks tab. A loot table modifier adds a chance of a coffer
 * full of gold doubloons to ghost ship loot, shipwreck treasure and this mod's tribute tables.
 * cofferOfGold builds that pool: a single coffer whose container contents are filled with several
 * randomly counted stacks of doubloons.
 */
package com.zenderio.mint;

import com.zenderio.Yarr;
import com.zenderio.item.ModItems;
import com.zenderio.ship.GhostShips;

import java.util.Set;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.ContainerComponentManipulators;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetContainerContents;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

/**
 * The mint: the coin press that strikes gold ingots into doubloons, and the
 * coffer that carries them, which also turns up as loot full of gold.
 */
public final class ModMint {

    private static final ResourceKey<Block> COIN_PRESS_KEY = ResourceKey.create(Registries.BLOCK, Yarr.id("coin_press"));
    /**
     * Must stay above COIN_PRESS_ITEM and COIN_PRESS_ENTITY, since both read this field while the
     * class initialises.
     */
    public static final Block COIN_PRESS = Registry.register(BuiltInRegistries.BLOCK, COIN_PRESS_KEY,
            new CoinPressBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.5F)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .setId(COIN_PRESS_KEY)));

    private static final ResourceKey<Item> COIN_PRESS_ITEM_KEY = ResourceKey.create(Registries.ITEM, Yarr.id("coin_press"));
    public static final Item COIN_PRESS_ITEM = Registry.register(BuiltInRegistries.ITEM, COIN_PRESS_ITEM_KEY,
            new BlockItem(COIN_PRESS, new Item.Properties()
                    .useBlockDescriptionPrefix()
                    .setId(COIN_PRESS_ITEM_KEY)));

    /**
     * Binds CoinPressBlockEntity to the coin press block alone.
     */
    public static final BlockEntityType<CoinPressBlockEntity> COIN_PRESS_ENTITY = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, Yarr.id("coin_press"),
            new BlockEntityType<>(CoinPressBlockEntity::new, Set.of(COIN_PRESS)));

    private static final ResourceKey<Block> COFFER_KEY = ResourceKey.create(Registries.BLOCK, Yarr.id("coffer"));
    public static final Block COFFER = Registry.register(BuiltInRegistries.BLOCK, COFFER_KEY,
            new CofferBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .setId(COFFER_KEY)));

    private static final ResourceKey<Item> COFFER_ITEM_KEY = ResourceKey.create(Registries.ITEM, Yarr.id("coffer"));
    /**
     * Stacks to one and starts with an empty container component, so a coffer item carries its
     * contents as item data; the loot pool fills this component.
     */
    public static final Item COFFER_ITEM = Registry.register(BuiltInRegistries.ITEM, COFFER_ITEM_KEY,
            new BlockItem(COFFER, new Item.Properties()
                    .stacksTo(1)
                    .component(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                    .useBlockDescriptionPrefix()
                    .setId(COFFER_ITEM_KEY)));

    public static final BlockEntityType<CofferBlockEntity> COFFER_ENTITY = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, Yarr.id("coffer"),
            new BlockEntityType<>(CofferBlockEntity::new, Set.of(COFFER)));

    public static final MenuType<CofferMenu> COFFER_MENU = Registry.register(
            BuiltInRegistries.MENU, Yarr.id("coffer"),
            new MenuType<>(CofferMenu::new, FeatureFlags.VANILLA_SET));

    public static final MenuType<CoinPressMenu> COIN_PRESS_MENU = Registry.register(
            BuiltInRegistries.MENU, Yarr.id("coin_press"),
            new MenuType<>(CoinPressMenu::new, FeatureFlags.VANILLA_SET));

    private ModMint() {}

    public static void init() {
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS)
                .register(output -> output.insertAfter(Items.STONECUTTER, COIN_PRESS_ITEM));
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS)
                .register(output -> output.insertAfter(Items.BARREL, COFFER_ITEM));

        // Runs for each loot table as it loads. The three branches exclude each other, so a table
        // gets at most one coffer pool.
        LootTableEvents.MODIFY.register((key, table, source, registries) -> {
            // Only tables shipped with the game and mods, not data packs.
            if (!source.isBuiltin()) return;

            if (key.equals(GhostShips.LOOT)) {
                // Ghost ship loot: a 40 percent chance of a coffer with two stacks plus the lucky
                // dip.
                table.withPool(cofferOfGold(0.4F, 2));
            } else if (key.equals(BuiltInLootTables.SHIPWRECK_TREASURE)) {
                // Shipwreck treasure gets a 20 percent chance with one stack; tribute tables below
                // get 25 percent with one stack.
                table.withPool(cofferOfGold(0.2F, 1));
            } else if (key.identifier().getNamespace().equals(Yarr.MOD_ID)
                    && key.identifier().getPath().startsWith("tribute/")) {
                table.withPool(cofferOfGold(0.25F, 1));
            }
        });
    }

    /** A pool that, with {@code chance}, drops a coffer holding {@code stacks}
     *  stacks of 32–64 gold doubloons plus one more of 0–64. */
    public static LootPool.Builder cofferOfGold(float chance, int stacks) {
        // One container-contents function collects every entry, so all the stacks land in the same
        // coffer.
        SetContainerContents.Builder gold = SetContainerContents.setContents(ContainerComponentManipulators.CONTAINER);
        // Example: stacks = 2 gives two entries of 32 to 64 plus the dip of 0 to 64, for 64 to 192
        // doubloons in all. With stacks = 0 only the dip remains.
        for (int i = 0; i < stacks; i++) {
            gold.withEntry(LootItem.lootTableItem(ModItems.GOLD_DOUBLOON)
                    .apply(SetItemCountFunction.setCount(ContextIntProviders.between(32, 64))));
        }
        // Plus a lucky dip: nothing up to a full stack
        gold.withEntry(LootItem.lootTableItem(ModItems.GOLD_DOUBLOON)
                .apply(SetItemCountFunction.setCount(ContextIntProviders.between(0, 64))));

        // The chance gates the whole pool: it yields either one coffer with all its stacks or
        // nothing.
        return LootPool.lootPool()
                .when(LootItemRandomChanceCondition.randomChance(chance))
                .add(LootItem.lootTableItem(COFFER_ITEM).apply(gold));
    }
}
