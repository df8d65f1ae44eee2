// Stand-in for Minecraft's DataComponents: the component kinds items carry, registered by name.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.MapDecorations;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.util.Unit;
import net.minecraft.world.level.saveddata.maps.MapId;

public final class DataComponents {
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", Codec.INT);
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", Codec.INT);
    public static final DataComponentType<Integer> DAMAGE = register("damage", Codec.INT);
    public static final DataComponentType<Unit> UNBREAKABLE = register("unbreakable", Unit.CODEC);
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", CustomData.CODEC);
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<Component> ITEM_NAME = register("item_name");
    public static final DataComponentType<ItemLore> LORE = register("lore");
    public static final DataComponentType<Rarity> RARITY = register("rarity");
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", Codec.BOOL);
    public static final DataComponentType<FoodProperties> FOOD = register("food");
    public static final DataComponentType<Consumable> CONSUMABLE = register("consumable");
    /** The item left behind once a use finishes, such as the bottle after a drink. */
    public static final DataComponentType<Item> USE_REMAINDER = register("use_remainder");
    /** The slot an item is worn in. */
    public static final DataComponentType<EquipmentSlot> EQUIPPABLE = register("equippable");
    /** The items that repair this one. */
    public static final DataComponentType<TagKey<Item>> REPAIRABLE = register("repairable");
    /**
     * USE_REMAINDER, EQUIPPABLE and REPAIRABLE above hold a bare Item, slot and tag key, where
     * Minecraft's hold UseRemainder, Equippable and Repairable records.
     */
    public static final DataComponentType<Weapon> WEAPON = register("weapon");
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container", ItemContainerContents.CODEC);
    public static final DataComponentType<MapId> MAP_ID = register("map_id", Codec.INT.xmap(MapId::new, MapId::id));
    public static final DataComponentType<MapDecorations> MAP_DECORATIONS = register("map_decorations");

    private DataComponents() {
    }

    /** A component kind that lives only in memory. */
    private static <T> DataComponentType<T> register(String name) {
        // Kinds made here have no codec and are never saved with a stack, whereas Minecraft gives
        // custom_name, item_name, lore, rarity, food, consumable, use_remainder, equippable,
        // repairable, weapon and map_decorations persistent codecs.
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, DataComponentType.<T>builder().build());
    }

    /** A component kind saved with the stack through its codec. */
    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, DataComponentType.<T>builder().persistent(codec).build());
    }
}
