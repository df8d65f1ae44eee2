// Stand-in for Minecraft's sprite id: a texture on a named atlas.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

public record SpriteId(Identifier atlas, Identifier texture) {
}
