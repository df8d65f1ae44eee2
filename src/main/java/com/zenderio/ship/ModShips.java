/*
 * Registers the ship blocks, their block items, the flag block entity type, the ship entity type
 * and two game rules as static final fields, so all of it happens when the class is first loaded
 * and runs in field order. init then sets up networking. Three serverbound payloads carry a
 * player's line-cutting aim and the start and finish of ship block mining to Rigging and
 * ShipBuilding, and one clientbound type is declared for ShipBell.Rung. Per-player state in both
 * is dropped on disconnect, use hooks route rope and rigging items to Rigging, and the items are
 * added to the functional blocks creative tab.
 */
package com.zenderio.ship;

import com.zenderio.Yarr;
import com.zenderio.item.ModItems;

import java.util.Set;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleBuilder;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRuleCategory;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.Vec3;

/**
 * The blocks, items, entity type and game rules that make up a {@link PirateShip ship}.
 */

public final class ModShips {

    // Runs ahead of the registrations below.
    static {
        ShipDataSerializers.init();
    }

    private static final ResourceKey<Block> HELM_KEY = ResourceKey.create(Registries.BLOCK, Yarr.id("helm"));
    /** A ship's wheel. */
    public static final Block HELM = Registry.register(
        BuiltInRegistries.BLOCK,
        HELM_KEY,
        new HelmBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).noOcclusion().ignitedByLava()
            .setId(HELM_KEY))
    );
    /**
     * The item reuses the block's id in the item registry, and useBlockDescriptionPrefix makes it
     * take its name from the block's description.
     */
    private static final ResourceKey<Item> HELM_ITEM_KEY = ResourceKey.create(Registries.ITEM, Yarr.id("helm"));
    public static final Item HELM_ITEM = Registry.register(
        BuiltInRegistries.ITEM,
        HELM_ITEM_KEY,
        new BlockItem(HELM, new Item.Properties().useBlockDescriptionPrefix().setId(HELM_ITEM_KEY))
    );

    private static final ResourceKey<Block> ANCHOR_KEY = ResourceKey.create(Registries.BLOCK, Yarr.id("anchor"));
    /**
     * The two strength arguments are destroy time 5 and explosion resistance 6; unlike the wooden
     * blocks, the anchor is not ignited by lava.
     */
    public static final Block ANCHOR = Registry.register(
        BuiltInRegistries.BLOCK,
        ANCHOR_KEY,
        new AnchorBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.METAL).strength(5.0F, 6.0F).sound(SoundType.METAL).noOcclusion()
            .setId(ANCHOR_KEY))
    );
    private static final ResourceKey<Item> ANCHOR_ITEM_KEY = ResourceKey.create(Registries.ITEM, Yarr.id("anchor"));
    public static final Item ANCHOR_ITEM = Registry.register(
        BuiltInRegistries.ITEM,
        ANCHOR_ITEM_KEY,
        new BlockItem(ANCHOR, new Item.Properties().useBlockDescriptionPrefix().setId(ANCHOR_ITEM_KEY))
    );

    /**
     * flag registers the block, and flagItem derives its item id from the registered block, so
     * each flag item always shares its block's id.
     */
    public static final Block JOLLY_ROGER = flag("jolly_roger", FlagBlock.Kind.JOLLY_ROGER, MapColor.COLOR_BLACK);
    public static final Item JOLLY_ROGER_ITEM = flagItem(JOLLY_ROGER);

    public static final Block TATTERED_JOLLY_ROGER = flag("tattered_jolly_roger", FlagBlock.Kind.TATTERED_JOLLY_ROGER, MapColor.COLOR_GRAY);
    public static final Item TATTERED_JOLLY_ROGER_ITEM = flagItem(TATTERED_JOLLY_ROGER);

    public static final Block MERCHANT_ENSIGN = flag("merchant_ensign", FlagBlock.Kind.MERCHANT_ENSIGN, MapColor.COLOR_BLUE);
    public static final Item MERCHANT_ENSIGN_ITEM = flagItem(MERCHANT_ENSIGN);

    private static final ResourceKey<Block> RUDDER_HINGE_KEY = ResourceKey.create(Registries.BLOCK, Yarr.id("rudder_hinge"));
    /**
     * Unlike the helm and cleat, the rudder hinge keeps occlusion, so it is culled like a solid
     * block.
     */
    public static final Block RUDDER_HINGE = Registry.register(
        BuiltInRegistries.BLOCK,
        RUDDER_HINGE_KEY,
        new RudderHingeBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()
            .setId(RUDDER_HINGE_KEY))
    );
    private static final ResourceKey<Item> RUDDER_HINGE_ITEM_KEY = ResourceKey.create(Registries.ITEM, Yarr.id("rudder_hinge"));
    public static final Item RUDDER_HINGE_ITEM = Registry.register(
        BuiltInRegistries.ITEM,
        RUDDER_HINGE_ITEM_KEY,
        new BlockItem(RUDDER_HINGE, new Item.Properties().useBlockDescriptionPrefix().setId(RUDDER_HINGE_ITEM_KEY))
    );

    private static final ResourceKey<Block> CLEAT_KEY = ResourceKey.create(Registries.BLOCK, Yarr.id("cleat"));
    public static final Block CLEAT = Registry.register(
        BuiltInRegistries.BLOCK,
        CLEAT_KEY,
        new CleatBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.WOOD).strength(0.8F).sound(SoundType.WOOD).noOcclusion().ignitedByLava()
            .setId(CLEAT_KEY))
    );
    private static final ResourceKey<Item> CLEAT_ITEM_KEY = ResourceKey.create(Registries.ITEM, Yarr.id("cleat"));
    public static final Item CLEAT_ITEM = Registry.register(
        BuiltInRegistries.ITEM,
        CLEAT_ITEM_KEY,
        new BlockItem(CLEAT, new Item.Properties().useBlockDescriptionPrefix().setId(CLEAT_ITEM_KEY))
    );

    private static final ResourceKey<Block> RATLINES_KEY = ResourceKey.create(Registries.BLOCK, Yarr.id("ratlines"));
    /**
     * A rope ladder. Using more ratlines on a slanted one extends the slanted run upwards.
     */
    public static final Block RATLINES = Registry.register(
        BuiltInRegistries.BLOCK,
        RATLINES_KEY,
        new RatlinesBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.WOOD).strength(0.4F).sound(SoundType.WOOL).noOcclusion().ignitedByLava()
            .pushReaction(PushReaction.POPPED)
            .setId(RATLINES_KEY))
    );
    private static final ResourceKey<Item> RATLINES_ITEM_KEY = ResourceKey.create(Registries.ITEM, Yarr.id("ratlines"));
    public static final Item RATLINES_ITEM = Registry.register(
        BuiltInRegistries.ITEM,
        RATLINES_ITEM_KEY,
        new BlockItem(RATLINES, new Item.Properties().useBlockDescriptionPrefix().setId(RATLINES_ITEM_KEY))
    );

    private static final ResourceKey<Block> HAMMOCK_KEY = ResourceKey.create(Registries.BLOCK, Yarr.id("hammock"));
    public static final Block HAMMOCK = Registry.register(
        BuiltInRegistries.BLOCK,
        HAMMOCK_KEY,
        new HammockBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.WOOL).strength(0.2F).sound(SoundType.WOOL).noOcclusion().ignitedByLava()
            .pushReaction(PushReaction.POPPED)
            .setId(HAMMOCK_KEY))
    );
    private static final ResourceKey<Item> HAMMOCK_ITEM_KEY = ResourceKey.create(Registries.ITEM, Yarr.id("hammock"));
    /**
     * Hammocks stack to 16, like the flags; the other ship items keep the default stack size.
     */
    public static final Item HAMMOCK_ITEM = Registry.register(
        BuiltInRegistries.ITEM,
        HAMMOCK_ITEM_KEY,
        new BlockItem(HAMMOCK, new Item.Properties().stacksTo(16).useBlockDescriptionPrefix().setId(HAMMOCK_ITEM_KEY))
    );

    private static final ResourceKey<Block> GANGPLANK_KEY = ResourceKey.create(Registries.BLOCK, Yarr.id("gangplank"));
    public static final Block GANGPLANK = Registry.register(
        BuiltInRegistries.BLOCK,
        GANGPLANK_KEY,
        new GangplankBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.WOOD).strength(1.5F).sound(SoundType.WOOD).noOcclusion().ignitedByLava()
            .pushReaction(PushReaction.POPPED)
            .setId(GANGPLANK_KEY))
    );
    private static final ResourceKey<Item> GANGPLANK_ITEM_KEY = ResourceKey.create(Registries.ITEM, Yarr.id("gangplank"));
    /**
     * Uses DoubleHighBlockItem, the vanilla item class for two-block-tall blocks, rather than a
     * plain BlockItem.
     */
    public static final Item GANGPLANK_ITEM = Registry.register(
        BuiltInRegistries.ITEM,
        GANGPLANK_ITEM_KEY,
        new DoubleHighBlockItem(GANGPLANK, new Item.Properties().useBlockDescriptionPrefix().setId(GANGPLANK_ITEM_KEY))
    );


    /**
     * Must come after the three flag fields, because the set of blocks this type accepts reads
     * them and static fields initialize in text order. One type, under the id jolly_roger, serves
     * all three flags.
     */
    public static final BlockEntityType<FlagBlockEntity> FLAG_ENTITY = Registry.register(
        BuiltInRegistries.BLOCK_ENTITY_TYPE,
        Yarr.id("jolly_roger"),
        new BlockEntityType<>(FlagBlockEntity::new, Set.of(JOLLY_ROGER, TATTERED_JOLLY_ROGER, MERCHANT_ENSIGN))
    );

    private static final ResourceKey<EntityType<?>> SHIP_KEY = ResourceKey.create(Registries.ENTITY_TYPE, Yarr.id("ship"));
    /**
     * noSummon keeps the ship out of the summon command, clientTrackingRange is counted in chunks,
     * and an update interval of 1 sends its movement to clients every tick.
     */
    public static final EntityType<PirateShip> SHIP = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        SHIP_KEY,
        EntityType.Builder.of(PirateShip::new, MobCategory.MISC)
            .noLootTable().noSummon().sized(1.0F, 1.0F).clientTrackingRange(16).updateInterval(1)
            .build(SHIP_KEY)
    );

    /**
     * Both rules are built and registered under the mod's namespace when the class loads; this one
     * defaults to 24000 and accepts nothing below 0.
     */
    public static final GameRule<Integer> SUNK_SHIPS_SETTLE_AFTER = GameRuleBuilder
        .forInteger(24000)
        .category(GameRuleCategory.MISC)
        .minValue(0)
        .buildAndRegister(Yarr.id("sunk_ships_settle_after"));

    /**
     * Off by default and listed with the player rules.
     */
    public static final GameRule<Boolean> CAPTAINS_NEED_TRICORN = GameRuleBuilder
        .forBoolean(false)
        .category(GameRuleCategory.PLAYER)
        .buildAndRegister(Yarr.id("captains_need_tricorn"));

    /**
     * Registers a flag block under the mod id for name and returns it for the field. Flags have no
     * collision, so entities pass through them, and all three share strength, sound and lava
     * ignition, differing only in kind and map colour.
     */
    private static Block flag(String name, FlagBlock.Kind kind, MapColor color) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Yarr.id(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, new FlagBlock(
            kind, BlockBehaviour.Properties.of()
            .mapColor(color).strength(0.8F).sound(SoundType.WOOL).noCollision().noOcclusion().ignitedByLava()
            .setId(key)
        ));
    }

    private static Item flagItem(Block flag) {
        // Looks the id up from the block registry, so it relies on flag having already been
        // registered, which the field order above ensures.
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, BuiltInRegistries.BLOCK.getKey(flag));
        return Registry.register(BuiltInRegistries.ITEM, key, new BlockItem(
            flag, new Item.Properties().stacksTo(16).useBlockDescriptionPrefix().setId(key)
        ));
    }

    /**
     * Holds only static registrations and is never instantiated.
     */
    private ModShips() {
    }

    /** Registers the ship payloads, event hooks and the functional blocks tab entries. */
    public static void init() {
        GhostShips.init();
        Shipwrecks.init();
        ShipPlans.init();
        // Payload types are registered here before any receiver below is attached to them, which
        // the receivers need.
        PayloadTypeRegistry.serverboundPlay().register(StartMiningShipBlockPayload.TYPE, StartMiningShipBlockPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(BreakShipBlockPayload.TYPE, BreakShipBlockPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CutLinePayload.TYPE, CutLinePayload.STREAM_CODEC);
        // Rung is only registered clientbound, so the server sends it and nothing here receives
        // it.
        PayloadTypeRegistry.clientboundPlay().register(ShipBell.Rung.TYPE, ShipBell.Rung.STREAM_CODEC);
        // The client sends its pitch and yaw rather than a vector, and the direction is rebuilt
        // here; xRot 0 and yRot 0 give the unit vector (0, 0, 1).
        ServerPlayNetworking.registerGlobalReceiver(CutLinePayload.TYPE, (payload, context) -> {
            Rigging.cutAimedAt(
                context.player(),
                payload.hand(),
                Vec3.directionFromRotation(payload.xRot(), payload.yRot())
            );
        });
        ServerPlayNetworking.registerGlobalReceiver(StartMiningShipBlockPayload.TYPE, (payload, context) -> {
            // The ship is found by entity id in the sender's own level; an unknown id or a
            // non-ship entity makes the payload a silent no-op.
            Entity entity = context.player().level().getEntity(payload.shipId());
            if (entity instanceof PirateShip ship) {
                ShipBuilding.startMining(context.player(), ship, payload.shipPos());
            }
        });
        // Same lookup as the start payload; ShipBuilding receives the start and the finish of a
        // mining action as two separate calls.
        ServerPlayNetworking.registerGlobalReceiver(BreakShipBlockPayload.TYPE, (payload, context) -> {
            Entity entity = context.player().level().getEntity(payload.shipId());
            if (entity instanceof PirateShip ship) {
                ShipBuilding.finishMining(context.player(), ship, payload.shipPos());
            }
        });
        // Per-player state in ShipBuilding and Rigging is keyed by UUID and cleared here so it
        // does not outlive the connection.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ShipBuilding.forget(handler.player.getUUID());
            Rigging.forget(handler.player.getUUID());
        });
        Rigging.init();

        // A rigging item used on a tie point ashore is handed to Rigging on the server.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // This hook runs on both client and server, so each branch below must give a
            // consistent answer for its side.
            ItemStack held = player.getItemInHand(hand);
            BlockState state = level.getBlockState(hit.getBlockPos());
            // PASS lets other handlers and the block's normal use run, so ordinary items and
            // non-tie-point blocks are untouched.
            if (player.isSpectator() || !Rigging.isRiggingItem(held) || !Rigging.isTiePoint(state)) {
                return InteractionResult.PASS;
            }
            // On the server Rigging decides the result; on the client only rope is claimed with
            // SUCCESS, while any other rigging item passes.
            return player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel serverLevel
                ? Rigging.useAshore(serverPlayer, hand, serverLevel, hit.getBlockPos())
                : held.is(ModItems.ROPE) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        });

        // Sneak-using rope lets Rigging finish the line in progress.
        UseItemCallback.EVENT.register((player, level, hand) -> {
            // Short-circuit order means Rigging.finish is only called for a sneaking server player
            // holding rope; if it reports nothing to finish, the use falls through with PASS, and
            // the client always passes.
            if (player instanceof ServerPlayer serverPlayer && player.isSecondaryUseActive()
                && player.getItemInHand(hand).is(ModItems.ROPE) && Rigging.finish(serverPlayer)) {
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });
        // The ten items are appended to the functional blocks tab in this order, with the three
        // flags last.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS).register((FabricCreativeModeTabOutput output) -> {
            output.accept(HELM_ITEM);
            output.accept(ANCHOR_ITEM);
            output.accept(RUDDER_HINGE_ITEM);
            output.accept(CLEAT_ITEM);
            output.accept(RATLINES_ITEM);
            output.accept(HAMMOCK_ITEM);
            output.accept(GANGPLANK_ITEM);
            output.accept(JOLLY_ROGER_ITEM);
            output.accept(TATTERED_JOLLY_ROGER_ITEM);
            output.accept(MERCHANT_ENSIGN_ITEM);
        });
    }
}
