/*
 * Decides when a Kraken is raised under a pirate ship, by two routes driven from one
 * end-of-level-tick handler. Once a second it looks around each player for cursed doubloons lying
 * in water and passes each to answer. answer picks a crewed ship through shipFor, then either
 * raises the Kraken or returns the coin through handBack. Once a minute during thunder, if the
 * game rule allows, every ship that passes stormBrings and the room check gets a random chance.
 * Both routes go through rise, which records the game time in LAST_ROSE so that stormBrings leaves
 * that ship alone for a while afterwards.
 */
package com.zenderio.kraken;

import com.zenderio.Yarr;
import com.zenderio.item.ModItems;
import com.zenderio.ship.PirateShip;
import com.zenderio.ship.ShipCollision;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleBuilder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRuleCategory;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * When the Kraken rises: a cursed doubloon dropped in the water near a crewed
 * ship, or a thunderstorm over a ship under way in deep ocean.
 */
public final class KrakenRising {

    /**
     * Game rule, on by default, in the spawning category. Only the storm check in tick reads it,
     * so a coin dropped in water can still raise a Kraken when the rule is off.
     */
    public static final GameRule<Boolean> KRAKEN_RISES = GameRuleBuilder.forBoolean(true)
            .category(GameRuleCategory.SPAWNING)
            .buildAndRegister(Yarr.id("kraken_rises"));

    /** Chance per storm check that thunder brings the Kraken up under a ship. */
    public static final float STORM_CHANCE = 0.25F;

    /**
     * 1200 ticks is one minute at the normal 20 ticks per second, so each eligible ship gets one
     * roll at STORM_CHANCE per minute of thunder.
     */
    private static final int STORM_CHECK_TICKS = 1200;

    /** How long a ship is left alone after a Kraken rose under it. */
    private static final long LEAVES_HER_BE_TICKS = 24000L;

    /** How far a drowning coin carries its call. */
    public static final double COIN_REACH = 32.0;

    /** Slowest horizontal speed that still counts as under way. */
    private static final double UNDER_WAY = 0.05;

    /** Game time each ship last had a Kraken rise under it. */
    private static final Map<PirateShip, Long> LAST_ROSE = new WeakHashMap<>();

    private KrakenRising() {}

    /**
     * Each call registers another tick handler, so this runs once at startup.
     */
    public static void init() {
        ServerTickEvents.END_LEVEL_TICK.register(KrakenRising::tick);
    }

    private static void tick(ServerLevel level) {
        // The coin scan runs every 20 ticks and reaches 64 blocks each way from every player, so a
        // coin farther than that from all players is never answered. A coin that is neither spent
        // nor handed back is found again on the next scan.
        if (level.getGameTime() % 20 == 0) {
            for (ServerPlayer player : level.players()) {
                for (ItemEntity coin : level.getEntitiesOfClass(ItemEntity.class,
                        player.getBoundingBox().inflate(64.0),
                        item -> item.getItem().is(ModItems.CURSED_DOUBLOON) && item.isInWater())) {
                    answer(level, coin);
                }
            }
        }

        // The conditions are ordered cheapest first, so the game rule is read only on a
        // storm-check tick during thunder.
        if (level.getGameTime() % STORM_CHECK_TICKS == 0
                && level.isThundering()
                && level.getGameRules().get(KRAKEN_RISES)) {
            for (PirateShip ship : ShipCollision.ships(level)) {
                // The random roll comes last, so it is made only for ships that could take a
                // Kraken.
                if (stormBrings(level, ship) && Kraken.hasRoomUnder(level, ship)
                        && level.getRandom().nextFloat() < STORM_CHANCE) {
                    rise(level, ship);
                }
            }
        }
    }

    /** Raises a Kraken under the nearest ship that will answer {@code coin},
     *  spending one coin, and yields it, or {@code null}. */
    public static @Nullable Kraken answer(ServerLevel level, ItemEntity coin) {
        PirateShip nearest = shipFor(level, coin);
        // A null here means there is no crewed, non-ghost, Kraken-free ship within COIN_REACH, and
        // the coin is left where it is.
        if (nearest == null) return null;

        // Too shallow under the ship: the coin is handed back instead.
        if (!Kraken.hasRoomUnder(level, nearest)) {
            handBack(level, coin, nearest);
            return null;
        }

        // rise can still yield null; then no sound plays, nothing is spent and the coin stays in
        // the water to be tried again.
        Kraken kraken = rise(level, nearest);
        if (kraken != null) {
            level.playSound(null, coin.getX(), coin.getY(), coin.getZ(),
                    SoundEvents.BELL_RESONATE, SoundSource.HOSTILE, 2.0F, 0.5F);

            // Only one coin of the stack is spent. The entity is removed only once the stack is
            // empty, so the remaining coins keep floating and can call again.
            coin.getItem().shrink(1);
            if (coin.getItem().isEmpty()) coin.discard();
        }
        return kraken;
    }

    /** Hand the coin back because the water is too shallow. It goes to whoever
     *  threw it, or failing that to the nearest player aboard {@code ship}. */
    private static void handBack(ServerLevel level, ItemEntity coin, PirateShip ship) {
        // The thrower is chosen if it is a living ServerPlayer in this level within 64 blocks
        // (squared distance under 4096). Otherwise to is null and the crew is searched instead.
        ServerPlayer to = coin.getOwner() instanceof ServerPlayer thrower
                && thrower.isAlive() && thrower.level() == level
                && thrower.distanceToSqr(coin) < 64.0 * 64.0 ? thrower : null;

        if (to == null) {
            double best = Double.MAX_VALUE;
            for (ServerPlayer player : level.players()) {
                // Aboard means riding the ship or standing on it, the same test crewed uses.
                boolean aboard = player.getVehicle() == ship || ShipCollision.standingOn(player) == ship;
                if (aboard && !player.isSpectator() && player.distanceToSqr(coin) < best) {
                    best = player.distanceToSqr(coin);
                    to = player;
                }
            }
        }
        // With no thrower near and nobody aboard, the coin stays in the water and the next scan
        // finds it again.
        if (to == null) return;

        level.playSound(null, coin.getX(), coin.getY(), coin.getZ(),
                SoundEvents.FISHING_BOBBER_SPLASH, SoundSource.NEUTRAL, 0.6F, 0.7F);
        // The coin is placed half a block above the player's feet with no motion and no pickup
        // delay, so it is not left drifting in the water.
        coin.snapTo(to.getX(), to.getY() + 0.5, to.getZ());
        coin.setDeltaMovement(Vec3.ZERO);
        coin.setNoPickUpDelay();

        to.sendOverlayMessage(Component.translatable("zenderio.kraken.too_shallow"));
    }

    /** The nearest crewed, non-ghost ship within {@link #COIN_REACH} of
     *  {@code coin} that has no Kraken yet, or {@code null}. */
    public static @Nullable PirateShip shipFor(ServerLevel level, ItemEntity coin) {
        PirateShip nearest = null;
        // Because best starts at the squared reach, only ships strictly closer than 32 blocks are
        // kept, which trims the corners of the cube-shaped search box.
        double best = COIN_REACH * COIN_REACH;

        for (PirateShip ship : ShipCollision.shipsNear(level,
                new AABB(coin.blockPosition()).inflate(COIN_REACH))) {
            double distance = ship.position().distanceToSqr(coin.position());
            // The cheap checks come first. hasKraken and crewed each scan the level's entities or
            // players, so they run only for a ship that is closer than any found so far.
            if (!ship.isGhost() && distance < best && !hasKraken(level, ship) && crewed(level, ship)) {
                best = distance;
                nearest = ship;
            }
        }
        return nearest;
    }

    /** Can a storm bring the Kraken up under {@code ship}? It must be a crewed,
     *  non-ghost ship under way in deep ocean, with no Kraken and none recently. */
    public static boolean stormBrings(ServerLevel level, PirateShip ship) {
        // A ship without motion data cannot be judged under way, so it is skipped.
        if (ship.isGhost() || ship.motion() == null) return false;
        // A ship sitting still in the water is left alone.
        if (ship.motion().velocity.horizontalDistance() < UNDER_WAY) return false;
        if (!level.getBiome(ship.blockPosition()).is(BiomeTags.IS_DEEP_OCEAN)) return false;
        if (hasKraken(level, ship)) return false;

        Long rose = LAST_ROSE.get(ship);
        // Example: if a Kraken rose at game time 10000, then at 30000 the gap is 20000, which is
        // under 24000, so the ship is still left alone. From 34000 on it can be chosen again. A
        // ship with no entry passes this check.
        if (rose != null && level.getGameTime() - rose < LEAVES_HER_BE_TICKS) return false;

        return crewed(level, ship);
    }

    /** Whether any non-spectator player is riding or standing on {@code ship}. */
    public static boolean crewed(ServerLevel level, PirateShip ship) {
        // Spectators never count as crew.
        return level.players().stream().anyMatch(player ->
                !player.isSpectator()
                        && (player.getVehicle() == ship || ShipCollision.standingOn(player) == ship));
    }

    /** Rise under {@code ship}, remembering when it happened. */
    private static @Nullable Kraken rise(ServerLevel level, PirateShip ship) {
        Kraken kraken = Kraken.rise(level, ship);
        // Only a successful rise starts the quiet period. The summon command calls Kraken.rise
        // directly, so it leaves LAST_ROSE untouched.
        if (kraken != null) LAST_ROSE.put(ship, level.getGameTime());
        return kraken;
    }

    /**
     * Compares each Kraken's ship to ship by reference, walking every Kraken entity in the level
     * on each call.
     */
    public static boolean hasKraken(ServerLevel level, PirateShip ship) {
        return !level.getEntities(ModKraken.KRAKEN,
                kraken -> kraken.ship() == ship).isEmpty();
    }
}
