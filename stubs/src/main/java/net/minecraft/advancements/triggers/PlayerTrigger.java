// Stand-in for Minecraft's PlayerTrigger: an advancement trigger fired with a player; it records who fired it.
package net.minecraft.advancements.triggers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class PlayerTrigger {
    private final List<UUID> triggered = new ArrayList<>();

    public void trigger(ServerPlayer player) {
        triggered.add(player.getUUID());
    }

    /** The players this fired for, in order. */
    public List<UUID> triggered() {
        return triggered;
    }
}
