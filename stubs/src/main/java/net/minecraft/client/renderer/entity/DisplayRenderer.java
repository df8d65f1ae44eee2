// Stand-in for Minecraft's DisplayRenderer: only its block display context is read.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.block.BlockDisplayContext;

public class DisplayRenderer {
    public static final BlockDisplayContext BLOCK_DISPLAY_CONTEXT = new BlockDisplayContext("block_display");
}
