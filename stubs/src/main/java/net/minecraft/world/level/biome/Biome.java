// Stand-in for Minecraft's Biome: the stand-in world's biome, told apart only by its key and tags.
package net.minecraft.world.level.biome;

public class Biome {
}
