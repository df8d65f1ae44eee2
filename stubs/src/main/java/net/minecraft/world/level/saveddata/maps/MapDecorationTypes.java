// Stand-in for Minecraft's MapDecorationTypes: the vanilla map marker kinds.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;

public final class MapDecorationTypes {
    /**
     * These are direct holders, whereas the game takes its holders from its registry.
     */
    public static final Holder<MapDecorationType> PLAYER = Holder.direct(new MapDecorationType("player", false));
    public static final Holder<MapDecorationType> RED_X = Holder.direct(new MapDecorationType("red_x", true));
    public static final Holder<MapDecorationType> TARGET_X = Holder.direct(new MapDecorationType("target_x", true));

    private MapDecorationTypes() {
    }
}
