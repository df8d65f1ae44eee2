// Stand-in for Minecraft's BellRenderer: only the bell body's texture is read.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;

public class BellRenderer {
    public static final SpriteId BELL_TEXTURE = new SpriteId(
            Identifier.withDefaultNamespace("textures/atlas/blocks.png"),
            Identifier.withDefaultNamespace("entity/bell/bell_body"));
}
