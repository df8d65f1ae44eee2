/*
 * Registers the Kraken and tentacle entity types and wires up the server side of the Kraken. init
 * starts the rising logic in KrakenRising and adds an end-of-level-tick handler that calls
 * keepArmsUp on every Kraken in the level. It also registers the /zenderio kraken command for game
 * masters. The command takes the nearest non-ghost ship and calls Kraken.rise directly, without
 * the crew, storm, existing-Kraken and quiet-period rules that KrakenRising applies.
 */
package com.zenderio.kraken;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.zenderio.Yarr;
import com.zenderio.ship.PirateShip;
import com.zenderio.ship.ShipCollision;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Kraken and its arms: entity types, the per-tick arm upkeep and the
 * summon command.
 */
public final class ModKraken {

    private static final ResourceKey<EntityType<?>> KRAKEN_KEY = ResourceKey.create(Registries.ENTITY_TYPE,
            Yarr.id("kraken"));
    /**
     * noSave keeps Krakens out of saved data, so none are written to disk. noSummon keeps this
     * type out of the /summon command.
     */
    public static final EntityType<Kraken> KRAKEN = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            KRAKEN_KEY, EntityType.Builder
                    .of(Kraken::new, MobCategory.MISC)
                    .noLootTable().noSummon().noSave().fireImmune()
                    .sized(4.0F, 4.0F)
                    .clientTrackingRange(10).updateInterval(20)
                    .build(KRAKEN_KEY));

    private static final ResourceKey<EntityType<?>> TENTACLE_KEY = ResourceKey.create(Registries.ENTITY_TYPE,
            Yarr.id("kraken_tentacle"));
    /**
     * Unlike the Kraken's, this type is not marked noSave (KrakenTentacle.shouldBeSaved keeps
     * tentacles out of the save instead), and its client updates are sent half as often, every 40 ticks.
     */
    public static final EntityType<KrakenTentacle> TENTACLE = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            TENTACLE_KEY, EntityType.Builder
                    .of(KrakenTentacle::new, MobCategory.MISC)
                    .noLootTable().noSummon().fireImmune()
                    .sized(1.0F, 1.0F)
                    .clientTrackingRange(10).updateInterval(40)
                    .build(TENTACLE_KEY));

    /** How far from the command source the summon command looks for a ship. */
    private static final double SUMMON_RANGE = 64.0;

    private static final SimpleCommandExceptionType NO_SHIP = new SimpleCommandExceptionType(
            Component.translatable("zenderio.kraken.no_ship"));

    private ModKraken() {}

    public static void init() {
        // KrakenRising is started from here, so each call of this method registers its tick
        // handler once more.
        KrakenRising.init();

        // The filter accepts every Kraken in the level, so every Kraken gets its arm upkeep on
        // every tick.
        ServerTickEvents.END_LEVEL_TICK.register(level ->
                level.getEntities(KRAKEN, kraken -> true).forEach(Kraken::keepArmsUp));

        // Only the kraken subcommand has an executor, and it needs game-master permission.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(Commands.literal("zenderio")
                        .then(Commands.literal("kraken")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .executes(ctx -> summon(ctx.getSource())))));
    }

    /** {@code /zenderio kraken} — call up a Kraken under the nearest non-ghost
     *  ship within {@link #SUMMON_RANGE}. */
    private static int summon(CommandSourceStack source) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        Vec3 at = source.getPosition();

        PirateShip nearest = null;
        // Squared range: ships 64 blocks or more away are skipped. Unlike shipFor, this does not
        // check for crew or an existing Kraken.
        double best = SUMMON_RANGE * SUMMON_RANGE;
        for (PirateShip ship : ShipCollision.shipsNear(level,
                new AABB(at, at).inflate(SUMMON_RANGE))) {
            double distance = ship.position().distanceToSqr(at);
            if (distance < best && !ship.isGhost()) {
                best = distance;
                nearest = ship;
            }
        }

        // A missing ship and a rise that yields null both report the same no_ship error.
        if (nearest == null || Kraken.rise(level, nearest) == null) throw NO_SHIP.create();

        // Passing true also broadcasts the success message to other operators.
        source.sendSuccess(() -> Component.translatable("zenderio.kraken.summoned"), true);
        // One successful execution.
        return 1;
    }
}
