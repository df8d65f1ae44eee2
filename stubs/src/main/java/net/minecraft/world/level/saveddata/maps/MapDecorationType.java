// Stand-in for Minecraft's MapDecorationType: a kind of map marker (player arrow, red X, ...).
package net.minecraft.world.level.saveddata.maps;

public record MapDecorationType(String assetName, boolean showOnItemFrame) {
}
