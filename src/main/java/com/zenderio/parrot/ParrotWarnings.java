/*
 * Picks one danger to warn a player about, preferring the nearest visible hostile and falling back
 * to lava up to three blocks straight ahead. Each result carries a key naming its subject, so the
 * caller can rate-limit repeats, plus chat text and a sound. Nothing is cached: every call queries
 * the player's level afresh.
 */
package com.zenderio.parrot;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The parrot's danger senses: hostiles close by that a player can actually
 * see, and lava in the few blocks ahead of them.
 */
public final class ParrotWarnings {
    /** How far around a player hostiles are looked for, in blocks. */
    private static final double HOSTILE_RANGE = 10.0;
    /** How far ahead of a player the parrot's vision runs, in blocks. */
    private static final int LAVA_LOOKAHEAD = 3;

    /**
     * A hostile's key joins its entity type id and its bearing, so the same mob type on another
     * side counts as new, while every lava warning shares the key "lava".
     */
    public record Warning(String key, Component message, SoundEvent sound) {
    }

    private ParrotWarnings() {
    }

    /**
     * Lava is checked only when no hostile qualifies, so a visible hostile always takes priority.
     */
    public static Optional<Warning> find(ServerPlayer player) {
        Optional<Warning> hostile = nearestHostile(player);
        if (hostile.isPresent()) {
            return hostile;
        }
        return lavaAhead(player);
    }

    private static Optional<Warning> nearestHostile(ServerPlayer player) {
        AABB area = player.getBoundingBox().inflate(HOSTILE_RANGE);
        // Candidates are living Enemy entities that are alive and in the player's line of sight,
        // inside a box ten blocks past the player's bounding box; the nearest by squared distance
        // wins.
        return player.level().getEntitiesOfClass(
                        LivingEntity.class,
                        area,
                        entity -> entity instanceof Enemy && entity.isAlive() && player.hasLineOfSight(entity))
                .stream()
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .map(entity -> {
                    Bearing bearing = Bearing.of(player, entity.position());
                    Component name = entity.getType().getDescription();
                    // Astern uses its own translation, which gets only the mob's name; the other
                    // bearings also pass the translated bearing.
                    Component message = bearing == Bearing.ASTERN
                            ? Component.translatable("zenderio.parrot.warn.astern", name)
                            : Component.translatable("zenderio.parrot.warn.hostile", name,
                                    Component.translatable(bearing.translationKey()));
                    SoundEvent sound = entity instanceof Creeper
                            ? SoundEvents.PARROT_IMITATE_CREEPER
                            : SoundEvents.PARROT_AMBIENT;
                    // A zombie to the left, for example, yields a key like minecraft:zombie/PORT.
                    return new Warning(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + "/" + bearing,
                            message, sound);
                });
    }

    private static Optional<Warning> lavaAhead(ServerPlayer player) {
        // Uses yaw with pitch zero, so the probe runs level from the player's feet wherever they
        // look; each point one to three blocks out is floored to a block position.
        Vec3 facing = Vec3.directionFromRotation(0.0F, player.getYRot());
        for (int distance = 1; distance <= LAVA_LOOKAHEAD; distance++) {
            BlockPos ahead = BlockPos.containing(player.position().add(facing.scale(distance)));
            // Lava may also sit one block below the path ahead.
            if (isLava(player, ahead) || isLava(player, ahead.below())) {
                return Optional.of(new Warning(
                        "lava",
                        Component.translatable("zenderio.parrot.warn.lava"),
                        SoundEvents.PARROT_AMBIENT));
            }
        }
        return Optional.empty();
    }

    private static boolean isLava(ServerPlayer player, BlockPos pos) {
        // Tests the fluid tag rather than the block, so any fluid state tagged as lava counts.
        return player.level().getFluidState(pos).is(FluidTags.LAVA);
    }
}
