// Stand-in for Minecraft's StatsCounter: a player's statistics and their counts.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    public int getValue(Stat<?> stat) {
        return values.getOrDefault(stat, 0);
    }

    public void setValue(Stat<?> stat, int value) {
        values.put(stat, value);
    }

    /**
     * Minecraft's increment and setValue also take the player.
     */
    public void increment(Stat<?> stat, int amount) {
        setValue(stat, (int) Math.min((long) getValue(stat) + amount, Integer.MAX_VALUE));
    }
}
