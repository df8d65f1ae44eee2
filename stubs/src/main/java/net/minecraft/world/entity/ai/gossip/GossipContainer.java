// Stand-in for Minecraft's GossipContainer: how much of each gossip a villager holds about each entity.
package net.minecraft.world.entity.ai.gossip;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GossipContainer {
    private final Map<UUID, Map<GossipType, Integer>> gossips = new HashMap<>();

    /** Adds to the gossip about {@code target}, capped at the type's maximum. */
    public void add(UUID target, GossipType type, int amount) {
        Map<GossipType, Integer> about = gossips.computeIfAbsent(target, k -> new EnumMap<>(GossipType.class));
        about.merge(type, amount, (a, b) -> Math.min(type.max, a + b));
    }
}
