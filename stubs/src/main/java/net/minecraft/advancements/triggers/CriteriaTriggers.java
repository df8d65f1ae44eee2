// Stand-in for Minecraft's CriteriaTriggers: the advancement triggers the mod fires.
package net.minecraft.advancements.triggers;

public class CriteriaTriggers {
    public static final PlayerTrigger SLEPT_IN_BED = new PlayerTrigger();
}
