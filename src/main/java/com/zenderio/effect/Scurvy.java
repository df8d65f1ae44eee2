/*
 * Tracks how long each player spends aboard a ship and turns that time into a scurvy effect that
 * worsens day by day. The tick listener registered by init checks every 20 ticks which players are
 * at sea and passes 20 ticks for each of them to addTimeAtSea. addTimeAtSea keeps the running
 * total in a persistent player attachment, sends the warning and onset messages, and sets the
 * effect level from levelFor. Eating a curing food clears both the count and the effect through
 * ate.
 */
package com.zenderio.effect;

import com.mojang.serialization.Codec;
import com.zenderio.Yarr;
import com.zenderio.ship.PirateShip;
import com.zenderio.ship.ShipCollision;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRuleCategory;

/**
 * Scurvy from long voyages. Each player's time aboard a ship is counted; after {@link #ONSET_DAYS} Minecraft
 * days the scurvy effect sets in and gets one level worse each further day, up to {@link #MAX_LEVEL}. Eating an
 * item tagged {@link #CURES_SCURVY} resets the count. The {@code scurvy} gamerule switches the whole thing off.
 */
public final class Scurvy {
    /** A Minecraft day, in ticks. */
    public static final int TICKS_PER_DAY = 24000;

    /** Days at sea before the scurvy begins. */
    public static final int ONSET_DAYS = 10;

    /** The highest scurvy level; it never gets worse than this. */
    public static final int MAX_LEVEL = 5;

    /** Days at sea after which the player is warned, one day before the onset. */
    private static final int WARNING_DAYS = ONSET_DAYS - 1;

    /** How often the ticker checks on seafaring players. */
    private static final int CHECK_EVERY_TICKS = 20;

    /** Whether scurvy is enabled; on by default. */
    public static final GameRule<Boolean> SCURVY = GameRuleBuilder.forBoolean(true)
            .category(GameRuleCategory.PLAYER)
            .buildAndRegister(Yarr.id("scurvy"));

    /** Foods that cure scurvy. */
    public static final TagKey<Item> CURES_SCURVY = TagKey.create(Registries.ITEM, Yarr.id("cures_scurvy"));

    /** How long the player has been at sea, in ticks, since they last ate a curing food. */
    public static final AttachmentType<Integer> TIME_AT_SEA = AttachmentRegistry.create(
            Yarr.id("time_at_sea"),
            builder -> builder.persistent(Codec.INT));

    private Scurvy() {
    }

    /** Starts ticking the scurvy. */
    public static void init() {
        // Each call adds another listener, and every extra listener would add the same time to
        // every player again.
        ServerTickEvents.END_SERVER_TICK.register(Scurvy::tick);
    }

    private static void tick(MinecraftServer server) {
        // Only one tick in 20 does any work, and each check adds exactly CHECK_EVERY_TICKS, so the
        // stored count still matches the real ticks spent at sea.
        if (server.getTickCount() % CHECK_EVERY_TICKS != 0) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (isAtSea(player)) {
                addTimeAtSea(player, CHECK_EVERY_TICKS);
            }
        }
    }

    /**
     * Whether the player counts as being out at sea: riding a ship, standing on its deck, or climbing its
     * rigging.
     */
    public static boolean isAtSea(ServerPlayer player) {
        // Any one of the three checks is enough; the two ShipCollision lookups count when they
        // return non-null.
        return player.getVehicle() instanceof PirateShip
                || ShipCollision.standingOn(player) != null
                || ShipCollision.climbing(player) != null;
    }

    /** The time the player has been at sea, in ticks since they last ate a curing food. */
    public static int timeAtSea(ServerPlayer player) {
        // A player who has never been at sea has no attachment, which reads as 0.
        return player.getAttachedOrElse(TIME_AT_SEA, 0);
    }

    /**
     * Adds time at sea, telling the player when the scurvy is near and when it starts, and raising its level.
     *
     * @param ticks the number of ticks spent at sea
     */
    public static void addTimeAtSea(ServerPlayer player, int ticks) {
        // Creative and spectator players, and worlds with the gamerule off, return before the
        // count changes, so their time at sea is frozen, not reset.
        if (player.isCreative() || player.isSpectator()
                || !(player.level() instanceof ServerLevel level)
                || !level.getGameRules().get(SCURVY)) {
            return;
        }
        int before = timeAtSea(player);
        int after = before + ticks;
        player.setAttached(TIME_AT_SEA, after);

        // Fires once, on the check that crosses into day 9: before 215980 ticks is still day 8,
        // after 216000 is day 9.
        if (before / TICKS_PER_DAY < WARNING_DAYS && after / TICKS_PER_DAY >= WARNING_DAYS) {
            player.sendSystemMessage(Component.translatable("zenderio.scurvy.warning"));
        }
        int severity = levelFor(after);
        MobEffectInstance current = player.getEffect(ModEffects.SCURVY);
        // The effect is reapplied only when it is missing or at the wrong amplifier; the amplifier
        // is the level minus one, so 12 days gives level 3 and amplifier 2.
        if (severity > 0 && (current == null || current.getAmplifier() != severity - 1)) {
            if (current == null) {
                // The onset message goes out only when the effect was absent, not when an existing
                // one gets worse.
                player.sendSystemMessage(Component.translatable("zenderio.scurvy.onset"));
            }
            // Removing first means the new instance stands in whole, rather than being combined
            // with the existing one by addEffect.
            player.removeEffect(ModEffects.SCURVY);
            // Infinite duration keeps the effect until ate removes it; the flags make it
            // non-ambient with hidden particles but a shown icon.
            player.addEffect(new MobEffectInstance(ModEffects.SCURVY, MobEffectInstance.INFINITE_DURATION,
                    severity - 1, false, false, true));
        }
    }

    /**
     * The scurvy level for an amount of time at sea.
     *
     * @return the scurvy level, from {@code 0} before the onset to {@value #MAX_LEVEL} at its worst
     */
    public static int levelFor(int ticksAtSea) {
        int days = ticksAtSea / TICKS_PER_DAY;
        // Level 1 starts on day 10 (240000 ticks) and rises one per day, reaching the cap of 5 on
        // day 14 (336000 ticks); later days stay at 5.
        return days < ONSET_DAYS ? 0 : Math.min(MAX_LEVEL, days - ONSET_DAYS + 1);
    }

    /** Called when an entity eats something: a curing food resets a player's time at sea and removes the scurvy. */
    public static void ate(LivingEntity eater, ItemStack food) {
        if (!(eater instanceof ServerPlayer player) || !food.is(CURES_SCURVY)) {
            return;
        }
        // Read before the removal, so the cured message is sent only if the effect was really
        // there; a cure eaten before the onset still resets the count, silently.
        boolean hadIt = player.hasEffect(ModEffects.SCURVY);
        player.setAttached(TIME_AT_SEA, 0);
        player.removeEffect(ModEffects.SCURVY);
        if (hadIt) {
            player.sendSystemMessage(Component.translatable("zenderio.scurvy.cured"));
        }
    }
}
