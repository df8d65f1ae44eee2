/*
 * Creates and registers the cannon block, its block entity, the cannonball entity, items, tags,
 * damage type and wood-breaking game rule as static fields. All of it runs once, when the class is
 * first initialized. Fields that use others, such as CANNON_ITEM and CANNON_ENTITY using CANNON,
 * come after them, since static initializers run in order. init adds the items to creative tabs,
 * and Cannonball and the cannon code read these fields.
 */
package com.zenderio.cannon;

import com.zenderio.Yarr;

import java.util.Set;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRuleCategory;
import net.minecraft.world.level.material.MapColor;

public final class ModCannon {
    /** The blocks a cannonball smashes on its way, rather than stopping for. */
    public static final TagKey<Block> CANNONBALL_BREAKABLE = TagKey.create(Registries.BLOCK, Yarr.id("cannonball_breakable"));

    /** The blocks a cannonball breaks through when the game rule allows it. */
    public static final TagKey<Block> CANNONBALL_BREAKS_WOOD = TagKey.create(Registries.BLOCK, Yarr.id("cannonball_breaks_wood"));

    /** Whether cannonballs can break wood blocks */
    public static final GameRule<Boolean> CANNONBALLS_BREAK_WOOD = GameRuleBuilder.forBoolean(true)
            .category(GameRuleCategory.DROPS)
            .buildAndRegister(Yarr.id("cannonballs_break_wood"));

    /**
     * Only a key; the damage type itself is data, and Cannonball looks it up through
     * damageSources().source.
     */
    public static final ResourceKey<DamageType> CANNONBALL_DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            Yarr.id("cannonball"));

    /**
     * A plain item stacking to 16; Cannonball.getItem shows it.
     */
    public static final Item CANNONBALL = registerItem("cannonball",
            new Item.Properties().stacksTo(16));

    public static final Item CANNON_BARREL = registerItem("cannon_barrel",
            new Item.Properties().stacksTo(16));

    /**
     * Made first, since the block's properties must carry it through setId before the block is
     * built.
     */
    private static final ResourceKey<Block> CANNON_KEY = ResourceKey.create(Registries.BLOCK, Yarr.id("cannon"));

    /**
     * noOcclusion so the cannon does not hide the faces of blocks beside it.
     */
    public static final Block CANNON = Registry.register(BuiltInRegistries.BLOCK, CANNON_KEY,
            new CannonBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(5.0f, 6.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .setId(CANNON_KEY)));

    /* The item that places the cannon. */
    public static final Item CANNON_ITEM = registerItem("cannon",
            new Item.Properties().useBlockDescriptionPrefix(),
            CANNON);

    /**
     * Valid only on CANNON blocks; Cannonball asks this block entity for batteryOf and spikes it.
     */
    public static final BlockEntityType<CannonBlockEntity> CANNON_ENTITY = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Yarr.id("cannon"),
            new BlockEntityType<>(CannonBlockEntity::new, Set.of(CANNON)));

    private static final ResourceKey<EntityType<?>> CANNONBALL_ENTITY_KEY = ResourceKey.create(
            Registries.ENTITY_TYPE,
            Yarr.id("cannonball"));

    /**
     * A 0.4 block cube with a tracking range of 8, updated every tick so clients follow a fast
     * ball closely.
     */
    public static final EntityType<Cannonball> CANNONBALL_ENTITY = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            CANNONBALL_ENTITY_KEY,
            EntityType.Builder.<Cannonball>of(Cannonball::new, MobCategory.MISC)
                    .noLootTable()
                    .sized(0.4f, 0.4f).clientTrackingRange(8).updateInterval(1)
                    .build(CANNONBALL_ENTITY_KEY));

    /**
     * Holds only registrations and is never instantiated.
     */
    private ModCannon() {}

    /** Adds the cannon items to the creative tabs. */
    public static void init() {
        // Calling init also initializes the class, so every registration above has run before the
        // tabs are changed.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.COMBAT).register(output -> {
            output.accept(CANNON_ITEM);
            output.accept(CANNONBALL);
        });
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.INGREDIENTS).register(output -> {
            output.accept(CANNON_BARREL);
        });
    }

    /**
     * setId must carry the same key the item is registered under.
     */
    private static Item registerItem(String name, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Yarr.id(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties.setId(key)));
    }

    /**
     * As above, but makes a BlockItem that places the given block.
     */
    private static Item registerItem(String name, Item.Properties properties, Block block) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Yarr.id(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new BlockItem(block, properties.setId(key)));
    }
}
