// Stand-in for Minecraft's TextureAtlasSprite: a named sprite on an atlas; nothing is uploaded.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier atlas, Identifier contents) {
}
