// Stand-in for Minecraft's MapItemSavedData: a map's centre, scale and dimension, and the markers written on a map stack.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.MapDecorations;
import net.minecraft.world.level.Level;

/**
 * This stub keeps no colour pixels, decorations or locked flag, unlike the game's saved data,
 * which holds a 128 by 128 colour array and its own markers.
 */
public class MapItemSavedData {
    public final int centerX;
    public final int centerZ;
    public final byte scale;
    public final boolean trackingPosition;
    public final boolean unlimitedTracking;
    public final ResourceKey<Level> dimension;

    private MapItemSavedData(int centerX, int centerZ, byte scale, boolean trackingPosition, boolean unlimitedTracking, ResourceKey<Level> dimension) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
        this.trackingPosition = trackingPosition;
        this.unlimitedTracking = unlimitedTracking;
        this.dimension = dimension;
    }

    /** A map centred on the grid cell (128 << scale blocks wide) holding x, z. */
    public static MapItemSavedData createFresh(double x, double z, byte scale, boolean trackingPosition, boolean unlimitedTracking,
                                               ResourceKey<Level> dimension) {
        int size = 128 * (1 << scale);
        int cx = (int) Math.floor((x + 64.0) / size) * size + size / 2 - 64;
        int cz = (int) Math.floor((z + 64.0) / size) * size + size / 2 - 64;
        return new MapItemSavedData(cx, cz, scale, trackingPosition, unlimitedTracking, dimension);
    }

    /** Marks a target on the map stack. */
    public static void addTargetDecoration(ItemStack stack, BlockPos pos, String id, Holder<MapDecorationType> type) {
        MapDecorations decorations = stack.getOrDefault(DataComponents.MAP_DECORATIONS, MapDecorations.EMPTY);
        stack.set(DataComponents.MAP_DECORATIONS, decorations.withDecoration(id, new MapDecorations.Entry(type, pos.getX(), pos.getZ(), 180.0F)));
    }
}
