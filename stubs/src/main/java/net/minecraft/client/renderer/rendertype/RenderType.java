// Stand-in for Minecraft's RenderType: a named way of drawing, with its texture if any.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public record RenderType(String name, @Nullable Identifier texture) {
}
