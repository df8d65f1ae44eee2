/*
 * Runs ship raids on villages and keeps one Bombardment per village per level in ACTIVE.
 * Cannonball impacts reach record, which finds the village, opens a bombardment unless one is
 * under way or the village is recovering, and adds points. Once the raid is beaten, record
 * surrenders it and stamps the time in a persistent level attachment. The level tick hook places
 * tribute chests, runs a lookout for pirate ships every 20 ticks, ticks each bombardment and drops
 * finished ones. init must be called once so both hooks are registered.
 */
package com.zenderio.village;

import com.mojang.serialization.Codec;
import com.zenderio.Yarr;
import com.zenderio.cannon.CannonBlockEntity;
import com.zenderio.cannon.Cannonball;
import com.zenderio.ship.FlagBlock;
import com.zenderio.ship.PirateShip;
import com.zenderio.ship.ShipAssembler;
import com.zenderio.ship.ShipCollision;
import com.zenderio.ship.ShipStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRuleCategory;

import org.jspecify.annotations.Nullable;

/**
 * Ships attacking villages. A cannonball fired from a ship that lands in a village starts a bombardment and scores
 * points; a beaten village surrenders and is left alone for {@link #COOLDOWN_TICKS}. A ship flying pirate colours within
 * sight of a village intimidates it.
 */
public final class VillageRaids {
    /** Whether villages answer ships firing on them or flying pirate colours nearby. */
    public static final GameRule<Boolean> VILLAGE_RAIDS = GameRuleBuilder.forBoolean(true)
            .category(GameRuleCategory.MOBS)
            .buildAndRegister(Yarr.id("village_raids"));

    /** Points for a cannonball hitting a block in a village. */
    static final int HIT_POINTS = 1;

    /** Points for a cannonball smashing in a village. */
    static final int SMASH_POINTS = 1;

    /** How long a surrendered village is left alone. */
    public static final long COOLDOWN_TICKS = 72_000L;

    /** The codec for {@link #SURRENDERS}; village ids are written as strings. */
    private static final Codec<Map<Long, Long>> SURRENDERS_CODEC =
            Codec.unboundedMap(Codec.STRING.xmap(Long::parseLong, String::valueOf), Codec.LONG);

    /** The game time at which each village, by {@link Village#id}, last surrendered. */
    public static final AttachmentType<Map<Long, Long>> SURRENDERS = AttachmentRegistry.create(
            Yarr.id("village_surrenders"),
            builder -> builder.persistent(SURRENDERS_CODEC));

    /** Every bombardment under way, by level and village id. */
    private static final Map<ServerLevel, Map<Long, Bombardment>> ACTIVE = new WeakHashMap<>();

    /** How far from a village a ship flying pirate colours is seen, in blocks. */
    static final int SIGHT = 48;

    /** Ticks between lookout passes. */
    private static final int LOOKOUT_EVERY = 20;

    /** Whether each ship structure flies pirate colours, worked out once per structure. */
    private static final Map<ShipStructure, Boolean> PIRATE_COLOURS = new WeakHashMap<>();

    /** When each player was last told that a village is recovering. */
    private static final Map<UUID, Long> LAST_COOLDOWN_NOTICE = new HashMap<>();

    private VillageRaids() {
    }

    public static void init() {
        // Runs at the end of every level's tick, once per level.
        ServerTickEvents.END_LEVEL_TICK.register(VillageRaids::tick);
        // A cannon belonging to a battery is spiked instead of broken.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) -> {
            // Only a cannon that belongs to a battery, on a server level, is intercepted.
            // Returning false cancels the break, so the cannon stays but is spiked. Every other
            // block breaks normally.
            if (blockEntity instanceof CannonBlockEntity cannon && cannon.batteryOf() != null
                    && level instanceof ServerLevel server) {
                cannon.spike(server);
                return false; // cancel the break
            }
            return true;
        });
    }

    /** A cannonball fired from a ship hit a block at {@code pos}. */
    public static void cannonballHit(final ServerLevel level, final Cannonball ball, final BlockPos pos) {
        // A hit and a smash currently score the same single point; they differ only in which
        // cannonball event calls them.
        record(level, ball, pos, HIT_POINTS);
    }

    /** A cannonball fired from a ship smashed at {@code pos}. */
    public static void cannonballSmashed(final ServerLevel level, final Cannonball ball, final BlockPos pos) {
        record(level, ball, pos, SMASH_POINTS);
    }

    private static void record(final ServerLevel level, final Cannonball ball, final BlockPos pos, final int points) {
        // A ball with no ship of origin, or a level with the game rule off, scores nothing.
        final UUID ship = ball.firedFrom();
        if (ship == null || !level.getGameRules().get(VILLAGE_RAIDS)) {
            return;
        }
        // An impact outside every village's widened bounds is ignored.
        final Village village = Village.at(level, pos);
        if (village == null) {
            return;
        }
        // raider is set only when a player owns the ball. Other balls still raid, but without the
        // permission check or the recovering notice.
        final var raider = ball.getOwner() instanceof ServerPlayer p ? p : null;
        // The per-level map is created on first use.
        final Map<Long, Bombardment> raids = ACTIVE.computeIfAbsent(level, l -> new HashMap<>());
        Bombardment raid = raids.get(village.id());
        if (raid == null) {
            // A player who may not alter this place cannot open a bombardment here.
            if (raider != null && !ShipAssembler.mayAlter(level, raider, pos)) {
                return;
            }
            // A village that surrendered recently opens no new bombardment and tallies nothing.
            if (isRecovering(level, village)) {
                if (raider != null) {
                    tellRecovering(level, raider, village);
                }
                return;
            }
            // The raid is stored before it is opened. The opening hit is made with 0 points, so
            // the impact that opens a raid scores only once, in the hit further down.
            raid = new Bombardment(village, level.getGameTime());
            raids.put(village.id(), raid);
            raid.hit(level, raider, ship, 0);
            // begin gets false here and true from keepLookout, the only two places a bombardment
            // is opened.
            raid.begin(level, ship, false);
        }
        // A ship flying pirate colours intimidates the village it fires on.
        final Entity shooter = level.getEntity(ship);
        // A ship that is not loaded gives null here, so its fire cannot intimidate.
        if (shooter instanceof PirateShip p && VillageRaids.isFlyingPirateColours(p)) {
            raid.intimidate();
        }
        raid.hit(level, raider, ship, points);
        // A beaten raid leaves ACTIVE at once, so the next impact finds no raid and meets the
        // recovering check instead.
        if (raid.isBeaten()) {
            raid.surrender(level);
            raids.remove(village.id());
            // The map is copied first because the Map.of() default cannot be changed. Setting the
            // new map back is what stores it on the level.
            final Map<Long, Long> surrenders = new HashMap<>(level.getAttachedOrElse(SURRENDERS, Map.of()));
            surrenders.put(village.id(), level.getGameTime());
            level.setAttached(SURRENDERS, surrenders);
        }
    }

    private static void tick(final ServerLevel level) {
        // Tribute chests are placed even when the game rule is off, since this runs before the
        // rule check.
        TributeBearers.tick(level);
        // The lookout runs when game time is a multiple of 20.
        if (level.getGameTime() % LOOKOUT_EVERY == 0 && level.getGameRules().get(VILLAGE_RAIDS)) {
            keepLookout(level);
        }
        final Map<Long, Bombardment> raids = ACTIVE.get(level);
        if (raids == null || raids.isEmpty()) {
            return;
        }
        // The loop runs over a copy because finished raids are removed from the map inside it.
        for (final Bombardment raid : new ArrayList<>(raids.values())) {
            raid.tick(level);
            if (raid.isOver()) {
                raids.remove(raid.village.id());
            }
        }
    }

    /** Every ship flying pirate colours within sight of a village starts or keeps up its bombardment and intimidates it. */
    private static void keepLookout(final ServerLevel level) {
        // Ghost ships and ships not flying pirate colours are passed over. For every other ship,
        // the village whose bounds lie nearest within 48 blocks is the one it threatens.
        for (final PirateShip ship : ShipCollision.ships(level)) {
            if (ship.isGhost() || !isFlyingPirateColours(ship)) {
                continue;
            }
            final Village local = Village.near(level, ship.blockPosition(), SIGHT);
            if (local == null) {
                continue;
            }
            final Map<Long, Bombardment> raids = ACTIVE.computeIfAbsent(level, l -> new HashMap<>());
            Bombardment raid = raids.get(local.id());
            if (raid == null) {
                // Sighting a recovering village opens nothing, while a raid already under way is
                // still fed below.
                if (isRecovering(level, local)) {
                    continue;
                }
                raid = new Bombardment(local, level.getGameTime());
                raids.put(local.id(), raid);
                // sighted is called before begin, in the same order as hit and begin in record.
                raid.sighted(level, ship.getUUID());
                raid.begin(level, ship.getUUID(), true);
            } else {
                raid.sighted(level, ship.getUUID());
            }
            // Every ship in sight intimidates on every pass, once each 20 ticks.
            raid.intimidate();
        }
    }

    /** Whether this ship flies pirate colours. */
    public static boolean isFlyingPirateColours(final PirateShip ship) {
        final ShipStructure structure = ship.structure();
        // The answer is cached per structure object in a weak map, so the parts are checked once
        // per structure and the entry can go when the structure is no longer referenced. A ship
        // without a structure never counts.
        return structure != null && PIRATE_COLOURS.computeIfAbsent(structure, s -> FlagBlock.flyingPirateColours(s.parts()));
    }

    /** Whether {@code village} is being bombarded right now. */
    public static boolean isUnderFire(final ServerLevel level, final long village) {
        final Map<Long, Bombardment> raids = ACTIVE.get(level);
        // A village is under fire exactly while its bombardment is in ACTIVE.
        return raids != null && raids.containsKey(village);
    }

    /** The bombardment of the village at {@code pos}, or null. */
    public static @Nullable Bombardment bombardmentAt(final ServerLevel level, final BlockPos pos) {
        final Village village = Village.at(level, pos);
        final Map<Long, Bombardment> raids = ACTIVE.get(level);
        // Returns null if there is no village at pos or no raid in this level.
        return village == null || raids == null ? null : raids.get(village.id());
    }

    /** Whether {@code village} surrendered less than {@link #COOLDOWN_TICKS} ago. */
    public static boolean isRecovering(final ServerLevel level, final Village village) {
        final @Nullable Long since = level.getAttachedOrElse(SURRENDERS, Map.of()).get(village.id());
        // With game time 10,000 and a surrender at 5,000, the gap of 5,000 is below 72,000, so the
        // village is recovering; at 77,000 it no longer is.
        return since != null && level.getGameTime() - since < COOLDOWN_TICKS;
    }

    /** Least ticks between two recovering notices to the same player. */
    private static final long COOLDOWN_NOTICE_TICKS = 200;

    private static void tellRecovering(final ServerLevel level, final ServerPlayer player, final Village village) {
        final long now = level.getGameTime();
        final @Nullable Long told = LAST_COOLDOWN_NOTICE.get(player.getUUID());
        // Each player gets at most one notice per 200 ticks. A stored time later than now also
        // lets a notice through and resets the stamp.
        if (told == null || now - told > COOLDOWN_NOTICE_TICKS || now < told) {
            LAST_COOLDOWN_NOTICE.put(player.getUUID(), now);
            // Shown on the overlay, naming the village by its translated kind.
            player.sendOverlayMessage(Component.translatable("zenderio.village.recovering",
                    village.name()));
        }
    }
}
