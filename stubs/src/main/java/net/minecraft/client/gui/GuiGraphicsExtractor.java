// Stand-in for Minecraft's GuiGraphicsExtractor: records what a screen asks to draw, in plain lists.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    public final List<Blit> blits = new ArrayList<>();

    /** Draws a width x height piece of the texture, from (u, v) in a textureWidth x textureHeight image, at (x, y). */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        blits.add(new Blit(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight));
    }

    public record Blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width,
                       int height, int textureWidth, int textureHeight) {
    }
}
