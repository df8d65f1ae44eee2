// Stand-in for Minecraft's SpriteGetter: looks a sprite up by its id.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteGetter {
    TextureAtlasSprite get(SpriteId sprite);

    /** Every sprite is its own id's texture on its atlas; nothing is stitched. */
    SpriteGetter PLAIN = sprite -> new TextureAtlasSprite(sprite.atlas(), sprite.texture());
}
