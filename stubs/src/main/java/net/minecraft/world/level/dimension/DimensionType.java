// Stand-in for Minecraft's DimensionType: a dimension's build height and sky.
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height, boolean hasSkyLight, boolean hasCeiling) {
    public static final DimensionType OVERWORLD = new DimensionType(-64, 384, true, false);
}
