// Stand-in for Minecraft's Biome: the stand-in world's climate, temperature and rain.
package net.minecraft.world.level.biome;

public class Biome {
    private final float temperature;
    private final boolean hasPrecipitation;

    public Biome(float temperature, boolean hasPrecipitation) {
        this.temperature = temperature;
        this.hasPrecipitation = hasPrecipitation;
    }
}
