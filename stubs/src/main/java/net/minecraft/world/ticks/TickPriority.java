// Stand-in for Minecraft's TickPriority: the order of scheduled ticks due on the same game tick.
package net.minecraft.world.ticks;

public enum TickPriority {
    EXTREMELY_HIGH, VERY_HIGH, HIGH, NORMAL, LOW, VERY_LOW, EXTREMELY_LOW
}
