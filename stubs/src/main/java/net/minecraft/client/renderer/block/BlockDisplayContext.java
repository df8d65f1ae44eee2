// Stand-in for Minecraft's block display context: names where a block model is shown.
package net.minecraft.client.renderer.block;

public record BlockDisplayContext(String name) {
}
