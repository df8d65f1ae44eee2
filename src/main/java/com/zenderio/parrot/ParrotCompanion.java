/*
 * Decides whether a server player currently has a parrot, which gates both chat overhearing and
 * the periodic parrot checks.
 */
package com.zenderio.parrot;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.parrot.Parrot;

/**
 * A player's parrot: one perched on their shoulder, or a tame parrot standing
 * close by.
 */
public final class ParrotCompanion {
    /** How far from its owner a tame parrot still counts as its companion. */
    private static final double NEARBY_PARROT_RANGE = 6.0;

    private ParrotCompanion() {
    }

    public static boolean hasParrot(ServerPlayer player) {
        if (player.getShoulderParrotLeft().isPresent() || player.getShoulderParrotRight().isPresent()) {
            return true;
        }
        // The world query runs only when neither shoulder holds a parrot. The search box reaches
        // six blocks past every side of the player's bounding box, so it is a box, not a sphere,
        // and only tame parrots owned by this player count.
        List<Parrot> nearby = player.level().getEntitiesOfClass(
                Parrot.class,
                player.getBoundingBox().inflate(NEARBY_PARROT_RANGE),
                parrot -> parrot.isTame() && parrot.isOwnedBy(player)
        );
        return !nearby.isEmpty();
    }
}
