// Stand-in for Minecraft's DifficultyInstance: the local difficulty handed to a spawning mob; nothing reads it, so it holds nothing.
package net.minecraft.world;

public class DifficultyInstance {
}
