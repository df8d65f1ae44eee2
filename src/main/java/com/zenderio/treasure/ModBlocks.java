/*
 * Registers the treasure chest block, its block item and its block entity type as static field
 * initializers, so they run once when the class is first loaded, and init adds the item to the
 * functional blocks creative tab. The fields depend on declaration order: the item reads the
 * block's registered id, and the block entity type names the block as its only valid block, so the
 * block must be registered before either of them.
 */
package com.zenderio.treasure;

import com.zenderio.Yarr;

import java.util.Set;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;

public final class ModBlocks {

	/**
	 * The same key goes to both register and setId, so the block's own id matches its registry
	 * entry.
	 */
	private static final ResourceKey<Block> TREASURE_CHEST_KEY = ResourceKey.create(Registries.BLOCK, Yarr.id("treasure_chest"));
	public static final Block TREASURE_CHEST = Registry.register(
			BuiltInRegistries.BLOCK,
			TREASURE_CHEST_KEY,
			new TreasureChestBlock(BlockBehaviour.Properties.of()
					.mapColor(MapColor.WOOD)
					.instrument(NoteBlockInstrument.BASS)
					.strength(2.5F)
					.sound(SoundType.WOOD)
					.ignitedByLava()
					.setId(TREASURE_CHEST_KEY)));

	/**
	 * Must stay below TREASURE_CHEST, because registerBlockItem reads the block's id back from the
	 * block registry.
	 */
	public static final Item TREASURE_CHEST_ITEM = registerBlockItem(TREASURE_CHEST);

	/**
	 * Uses the same id as the block, but in the separate block entity type registry.
	 */
	public static final BlockEntityType<TreasureChestBlockEntity> TREASURE_CHEST_ENTITY = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE,
			Yarr.id("treasure_chest"),
			new BlockEntityType<>(TreasureChestBlockEntity::new, Set.of(TREASURE_CHEST)));

	private ModBlocks() {
	}

	public static void init() {
		// Puts the item directly after the barrel in that tab.
		CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS)
				.register(output -> output.insertAfter(Items.BARREL, TREASURE_CHEST_ITEM));
	}

	private static Item registerBlockItem(Block block) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, BuiltInRegistries.BLOCK.getKey(block));
		return Registry.register(
				BuiltInRegistries.ITEM,
				key,
				new BlockItem(block, new Item.Properties().useBlockDescriptionPrefix().setId(key)));
	}

}
