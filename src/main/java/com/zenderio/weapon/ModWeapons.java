/*
 * Registers the weapon items and the LOADED component in static initializers, holds the gunshot
 * damage-type key, and places the items in the combat creative tab. The static fields run in order
 * when the class is first used, so LOADED is registered before the items. init itself only hooks
 * the creative tab.
 */
package com.zenderio.weapon;

import com.zenderio.Yarr;

import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Unit;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ToolMaterial;

/**
 * The mod's weapons: the musket and flintlock pistol, which load like a crossbow (hold
 * use, with nugget and gunpowder taken from the inventory) and fire an instant ray cast,
 * and the cutlass.
 */
public final class ModWeapons{
    private ModWeapons(){}

    /**
     * Marks a gun as loaded; set in {@link FlintlockItem#finishUsingItem}, persisted and
     * synced to clients.
     */
    public static final DataComponentType<Unit> LOADED = Registry.register(
        BuiltInRegistries.DATA_COMPONENT_TYPE, Yarr.id("loaded"),
        DataComponentType.<Unit>builder()
            .persistent(Unit.CODEC)
            .networkSynchronized(Unit.STREAM_CODEC)
            .build());

    /**
     * GUNSHOT_DAMAGE is only a key; Gunshot resolves it against the level's damage sources each
     * time it builds a damage source.
     */
    public static final ResourceKey<DamageType> GUNSHOT_DAMAGE = ResourceKey.create(
        Registries.DAMAGE_TYPE,
        Yarr.id("gunshot"));

    /**
     * Both guns can be repaired with items from the iron tool materials tag, and their durability
     * caps the shots between repairs.
     */
    public static final Item MUSKET = register("musket",
        properties -> new FlintlockItem(GunStats.MUSKET, properties),
        new Item.Properties().durability(250).repairable(ItemTags.IRON_TOOL_MATERIALS));

    public static final Item FLINTLOCK_PISTOL = register("flintlock_pistol",
        properties -> new FlintlockItem(GunStats.PISTOL, properties),
        new Item.Properties().durability(200).repairable(ItemTags.IRON_TOOL_MATERIALS));

    /**
     * The 2 and -2 go to the sword properties as attack damage and attack speed on top of the iron
     * material.
     */
    public static final Item CUTLASS = register("cutlass",
        CutlassItem::new,
        new Item.Properties().sword(ToolMaterial.IRON, 2f, -2f));

    public static void init(){
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.COMBAT).register((FabricCreativeModeTabOutput output) -> {
            output.insertAfter(Items.IRON_SWORD, CUTLASS);
            // The musket goes right after the crossbow and the pistol after the musket, in the
            // order given.
            output.insertAfter(Items.CROSSBOW, MUSKET, FLINTLOCK_PISTOL);
        });
    }

    /**
     * The key is set on the properties before the factory runs, because the item reads its id from
     * them when it is built; the item returned is the registered one.
     */
    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties){
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Yarr.id(name));
        Item item = factory.apply(properties.setId(key));
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }
}
