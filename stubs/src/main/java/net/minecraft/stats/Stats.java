// Stand-in for Minecraft's Stats: the stat types and the custom statistics the mod counts.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public class Stats {
    public static final StatType<Identifier> CUSTOM = new StatType<>("custom");
    public static final Identifier TIME_SINCE_REST = Identifier.withDefaultNamespace("time_since_rest");
    public static final Identifier SLEEP_IN_BED = Identifier.withDefaultNamespace("sleep_in_bed");
    public static final Identifier BELL_RING = Identifier.withDefaultNamespace("bell_ring");
}
