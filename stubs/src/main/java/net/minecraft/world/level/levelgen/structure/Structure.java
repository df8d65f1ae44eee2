// Stand-in for Minecraft's Structure: a kind of generated structure (a village, a shipwreck), kept in the structure registry.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
