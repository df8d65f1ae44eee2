// Stand-in for Fabric's PlayerLookup: which players see an entity (all players of its server level here).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    public static Collection<ServerPlayer> tracking(Entity entity) {
        return entity.level() instanceof ServerLevel level ? List.copyOf(level.players()) : List.of();
    }
}
