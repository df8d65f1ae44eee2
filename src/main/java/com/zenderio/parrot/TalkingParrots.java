/*
 * Drives parrot chat on the server. Chat events feed overheard snippets into per-owner memory, and
 * on every tenth server tick each player with a parrot gets either a danger warning or, failing
 * that, a rare mimicked phrase. Per-player state in STATES holds cooldown ticks and the overheard
 * queue; it is created on first use and dropped on disconnect. Nothing runs until init registers
 * the tick, chat, disconnect and command hooks.
 */
package com.zenderio.parrot;

import com.mojang.serialization.Codec;
import com.zenderio.Yarr;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Talking parrots in chat form. Every so often a player's parrot squawks a
 * warning at its owner, and sometimes it parrots something it overheard: up to
 * three words someone typed in chat nearby.
 */
public final class TalkingParrots {
    /** Players can switch the mimicry off with {@code /parrot mimicry off}. */
    public static final AttachmentType<Boolean> MIMICRY_OPT_OUT = AttachmentRegistry.create(
            Yarr.id("parrot_mimicry_opt_out"),
            builder -> builder.persistent(Codec.BOOL).copyOnDeath()
    );

    /** Warnings and mimicry are only ever attempted on this tick cadence. */
    private static final int CHECK_INTERVAL_TICKS = 10;
    /** Minimum gap between any two of a player's parrot warnings. */
    private static final int WARNING_COOLDOWN_TICKS = 8 * 20;
    /** Minimum gap before the same subject squawks about it again. */
    private static final int REPEAT_WARNING_COOLDOWN_TICKS = 30 * 20;
    /** How far a chat message carries to a parrot's ears. */
    private static final double HEARING_RANGE = 32.0;
    /** How far from the owner a player can be and still hear the parrot's mimicry. */
    private static final double SPEAKING_RANGE = 24.0;
    /** How many overheard phrases a parrot holds in memory. */
    private static final int MEMORY_SIZE = 20;
    /** A parrot mimics at most once a minute. */
    private static final int MIMIC_COOLDOWN_TICKS = 60 * 20;
    /** Odds of mimicking on any given cadence check: rare enough to be a surprise. */
    private static final int MIMIC_ODDS = 360;

    /**
     * Keeps the speaker's UUID beside the snippet so an opt-out can later purge that speaker's
     * phrases from every owner's memory.
     */
    private record Phrase(UUID speaker, String text) {
    }

    /**
     * lastWarnedAt maps a warning key to the tick it was last sent; overheard holds snippets
     * oldest first.
     */
    private static final class ParrotState {
        final Map<String, Integer> lastWarnedAt = new HashMap<>();
        final Deque<Phrase> overheard = new ArrayDeque<>();
        /**
         * Both ticks start far in the past so the first cooldown comparisons pass at once.
         */
        int lastWarningTick = -1_073_741_824;
        int lastMimicTick = -1_073_741_824;
    }

    /**
     * Keyed by owner UUID; an entry appears once that owner's parrot first stores a phrase or a
     * tick check finds them with a parrot.
     */
    private static final Map<UUID, ParrotState> STATES = new HashMap<>();

    private TalkingParrots() {
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(TalkingParrots::tick);

        // Only players in the speaker's level are offered the message; overhear then filters them
        // by distance and parrot.
        ServerMessageEvents.CHAT_MESSAGE.register((message, sender, params) -> overhear(
                sender,
                message.signedContent(),
                sender.level().players()
        ));

        // Removes only the leaving player's own state, so their cooldowns and memory reset on
        // rejoin; phrases they spoke stay in other owners' memories.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> STATES.remove(handler.player.getUUID()));

        // getPlayerOrException makes both subcommands fail for non-player sources such as the
        // console.
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) ->
                dispatcher.register(Commands.literal("parrot")
                        .then(Commands.literal("mimicry")
                                .then(Commands.literal("on")
                                        .executes(ctx -> setMimicry(ctx.getSource().getPlayerOrException(), true)))
                                .then(Commands.literal("off")
                                        .executes(ctx -> setMimicry(ctx.getSource().getPlayerOrException(), false))))));
    }

    private static int setMimicry(ServerPlayer player, boolean allowed) {
        setMimicryAllowed(player, allowed);
        player.sendSystemMessage(Component.translatable(allowed
                ? "zenderio.parrot.mimicry.on"
                : "zenderio.parrot.mimicry.off"));
        return 1;
    }

    /**
     * Opting in removes the attachment instead of storing false, since an absent value reads as
     * opted in; opting out stores true and purges the player's phrases from every state in STATES.
     */
    public static void setMimicryAllowed(ServerPlayer player, boolean allowed) {
        if (allowed) {
            player.removeAttached(MIMICRY_OPT_OUT);
        } else {
            player.setAttached(MIMICRY_OPT_OUT, true);
            // Drop everything parrots have overheard from this player.
            forget(player.getUUID());
        }
    }

    public static boolean isOptedOut(ServerPlayer player) {
        return player.getAttachedOrElse(MIMICRY_OPT_OUT, false);
    }

    /** Offer a spoken line to the parrots of every player who can hear it. */
    public static void overhear(ServerPlayer speaker, String message, Collection<ServerPlayer> listeners) {
        // Checked before anything is stored, so an opted-out speaker's words never enter any
        // memory.
        if (isOptedOut(speaker)) {
            return;
        }
        for (ServerPlayer owner : listeners) {
            // Compares squared distances, so within 32 blocks means at most 1024. The speaker is
            // among the listeners too, so their own parrot hears them.
            if (owner.distanceToSqr(speaker) > HEARING_RANGE * HEARING_RANGE) {
                continue;
            }
            if (!ParrotCompanion.hasParrot(owner)) {
                continue;
            }
            // Each owner draws its own snippet with its own random source, so two parrots may keep
            // different lengths of one message; memory then keeps the 20 newest, dropping from the
            // front.
            ParrotMimicry.snippet(message, owner.getRandom()).ifPresent(snippet -> {
                Deque<Phrase> overheard = state(owner).overheard;
                overheard.addLast(new Phrase(speaker.getUUID(), snippet));
                while (overheard.size() > MEMORY_SIZE) {
                    overheard.removeFirst();
                }
            });
        }
    }

    /** The phrases an owner's parrot can currently mimic, newest last. */
    public static List<String> overheardBy(ServerPlayer owner) {
        // Uses get rather than state so a read never creates an entry.
        ParrotState state = STATES.get(owner.getUUID());
        return state == null ? List.of() : state.overheard.stream().map(Phrase::text).toList();
    }

    private static void forget(UUID speaker) {
        // Scans every owner's memory, since one speaker's phrases may sit with several parrots.
        STATES.values().forEach(state -> state.overheard.removeIf(phrase -> phrase.speaker().equals(speaker)));
    }

    private static ParrotState state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.getUUID(), uuid -> new ParrotState());
    }

    private static void tick(MinecraftServer server) {
        int now = server.getTickCount();
        // Checks run only on every tenth tick, twice a second at 20 ticks per second.
        if (now % CHECK_INTERVAL_TICKS != 0) {
            return;
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Spectators and players without a parrot are skipped before any state is created for
            // them.
            if (player.isSpectator() || !ParrotCompanion.hasParrot(player)) {
                continue;
            }

            ParrotState state = state(player);
            // Mimicry is only tried on checks where no warning was given.
            if (!tryWarn(player, state, now)) {
                tryMimic(player, state, now);
            }
        }
    }

    private static boolean tryWarn(ServerPlayer player, ParrotState state, int now) {
        // Creative players are never warned but still reach tryMimic; the general cooldown keeps
        // any two warnings at least 160 ticks apart.
        if (player.isCreative() || now - state.lastWarningTick < WARNING_COOLDOWN_TICKS) {
            return false;
        }
        // find has already chosen one warning, so while the nearest hostile is inside its 600-tick
        // repeat cooldown this check warns of nothing, even with lava ahead. A PORT zombie warned
        // at tick 1000 stays filtered until tick 1600.
        return ParrotWarnings.find(player)
                .filter(warning -> now - state.lastWarnedAt.getOrDefault(warning.key(), -1_073_741_824)
                        >= REPEAT_WARNING_COOLDOWN_TICKS)
                .map(warning -> {
                    state.lastWarningTick = now;
                    state.lastWarnedAt.put(warning.key(), now);
                    // Copies the message before styling so the warning's own component stays
                    // unchanged.
                    player.sendSystemMessage(parrotSays(warning.message().copy().withStyle(ChatFormatting.YELLOW)));
                    squawk(player, warning.sound());
                    return true;
                })
                .orElse(false);
    }

    private static void tryMimic(ServerPlayer player, ParrotState state, int now) {
        // Past the empty and cooldown tests, each check has a 1 in 360 chance; at two checks a
        // second that averages one mimic per 180 seconds once the 1200-tick cooldown is over.
        if (state.overheard.isEmpty()
                || now - state.lastMimicTick < MIMIC_COOLDOWN_TICKS
                || player.getRandom().nextInt(MIMIC_ODDS) != 0) {
            return;
        }

        // Copies the deque to index it at random; the chosen phrase stays in memory and may come
        // up again.
        List<Phrase> phrases = List.copyOf(state.overheard);
        Phrase phrase = phrases.get(player.getRandom().nextInt(phrases.size()));
        state.lastMimicTick = now;

        Component line = parrotSays(Component.translatable("zenderio.parrot.mimic", phrase.text())
                .withStyle(ChatFormatting.ITALIC));
        // Everyone near the owner hears the mimicry, not just the owner.
        for (ServerPlayer listener : player.level().players()) {
            // Every player in the owner's level within 24 blocks, owner included, gets the line.
            if (listener.distanceToSqr(player) <= SPEAKING_RANGE * SPEAKING_RANGE) {
                listener.sendSystemMessage(line);
            }
        }
        squawk(player, SoundEvents.PARROT_AMBIENT);
    }

    private static Component parrotSays(Component message) {
        // Appended parts take the prefix's green unless they set their own colour, so warnings
        // show yellow and mimicry green italic.
        return Component.translatable("zenderio.parrot.prefix")
                .withStyle(ChatFormatting.GREEN)
                .append(" ")
                .append(message);
    }

    private static void squawk(ServerPlayer player, SoundEvent sound) {
        // A null player excludes nobody, so everyone in earshot of the owner's position hears it,
        // owner included.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), sound, SoundSource.NEUTRAL);
    }
}
