// Stand-in for Minecraft's Difficulty: peaceful, easy, normal or hard.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
