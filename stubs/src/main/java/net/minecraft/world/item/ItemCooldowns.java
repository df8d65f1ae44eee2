// Stand-in for Minecraft's ItemCooldowns: per-item cooldowns counted down in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    /** The tick each item's cooldown ends on. */
    private final Map<Item, Integer> endsAt = new HashMap<>();
    private int tickCount;

    public void addCooldown(ItemStack stack, int ticks) {
        endsAt.put(stack.getItem(), tickCount + ticks);
    }

    public boolean isOnCooldown(ItemStack stack) {
        return endsAt.getOrDefault(stack.getItem(), tickCount) > tickCount;
    }

    public void tick() {
        tickCount++;
        endsAt.values().removeIf(end -> end <= tickCount);
    }
}
