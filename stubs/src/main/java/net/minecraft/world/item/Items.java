// Stand-in for Minecraft's Items: the vanilla items the mod names, registered under minecraft ids.
package net.minecraft.world.item;

import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /** A plain item, as the game's AirItem: an empty hand places nothing. */
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item CHEST = registerBlock(Blocks.CHEST);
    /**
     * The game's barrel, torch and barrier are block items that place their block; here they are
     * plain items that place nothing, and the loop below skips them because their ids are already
     * taken.
     */
    public static final Item BARREL = register("barrel", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item TNT = registerBlock(Blocks.TNT);
    public static final Item TORCH = register("torch", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item STONECUTTER = registerBlock(Blocks.STONECUTTER);
    public static final Item CARTOGRAPHY_TABLE = registerBlock(Blocks.CARTOGRAPHY_TABLE);
    public static final Item BARRIER = register("barrier", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item RAW_IRON = register("raw_iron", new Item.Properties());
    public static final Item COAL = register("coal", new Item.Properties());
    public static final Item IRON_NUGGET = register("iron_nugget", new Item.Properties());
    public static final Item GUNPOWDER = register("gunpowder", new Item.Properties());
    public static final Item BONE = register("bone", new Item.Properties());
    public static final Item ARROW = register("arrow", new Item.Properties());
    public static final Item STRING = register("string", new Item.Properties());
    public static final Item FIRE_CHARGE = register("fire_charge", new Item.Properties());
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item.Properties().durability(64));
    public static final Item SHEARS = register("shears", new Item.Properties().durability(238));
    public static final Item CROSSBOW = register("crossbow", new Item.Properties().durability(465));
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().sword(ToolMaterial.IRON, 3.0F, -2.4F));
    public static final Item LEATHER_HELMET = register("leather_helmet",
            new Item.Properties().durability(55).equippable(EquipmentSlot.HEAD));
    public static final Item FILLED_MAP = register("filled_map", MapItem::new, new Item.Properties());
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item.Properties());
    public static final Item HONEY_BOTTLE = register("honey_bottle", new Item.Properties().stacksTo(16));
    public static final Item APPLE = register("apple",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.3F).build()));

    /** Blocks that, as in the game, have no item of their own. */
    private static final Set<String> NO_ITEM = Set.of("water", "lava", "kelp_plant", "tall_seagrass");

    static {
        // Every other vanilla block gets its block item, named after it, as the game gives one.
        for (Block block : BuiltInRegistries.BLOCK.stream().toList()) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            // The game declares each block item by hand with its own settings; here every
            // remaining block gets a BlockItem with default properties, in block registry order.
            if (id.getNamespace().equals("minecraft") && !Item.BY_BLOCK.containsKey(block) && !NO_ITEM.contains(id.getPath())
                    && !block.defaultBlockState().isAir() && !BuiltInRegistries.ITEM.containsKey(id)) {
                registerBlock(block);
            }
        }
    }

    private Items() {
    }

    private static Item register(String name, Item.Properties properties) {
        return register(name, Item::new, properties);
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }

    /** The block's item, named after the block. */
    private static Item registerBlock(Block block) {
        String name = BuiltInRegistries.BLOCK.getKey(block).getPath();
        return register(name, properties -> new BlockItem(block, properties), new Item.Properties().useBlockDescriptionPrefix());
    }
}
