// Stand-in for Minecraft's GameEvent: a named event in the world (a block opened, placed, changed) that listeners can hear.
package net.minecraft.world.level.gameevent;

public record GameEvent(String name, int notificationRadius) {
    public static final GameEvent BLOCK_CHANGE = new GameEvent("block_change", 16);
    public static final GameEvent BLOCK_CLOSE = new GameEvent("block_close", 16);
    public static final GameEvent BLOCK_DESTROY = new GameEvent("block_destroy", 16);
    public static final GameEvent BLOCK_OPEN = new GameEvent("block_open", 16);
    public static final GameEvent BLOCK_PLACE = new GameEvent("block_place", 16);
    public static final GameEvent ENTITY_PLACE = new GameEvent("entity_place", 16);
    public static final GameEvent EXPLODE = new GameEvent("explode", 16);
}
