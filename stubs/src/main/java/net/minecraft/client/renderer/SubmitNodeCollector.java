// Stand-in for Minecraft's SubmitNodeCollector: records every submit, with a copy of its pose, in plain lists.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Records every submit in public lists, with a copy of its pose, and draws nothing; Minecraft's
 * collector passes its submits on to be rendered later in the frame.
 */
public class SubmitNodeCollector {
    public final List<ModelSubmit> models = new ArrayList<>();
    public final List<GeometrySubmit> geometry = new ArrayList<>();
    public final List<BlockSubmit> blocks = new ArrayList<>();
    public final List<BreakingSubmit> breaking = new ArrayList<>();
    public final List<ItemSubmit> items = new ArrayList<>();
    /** What the open screen drew over the world this frame. */
    public final GuiGraphicsExtractor gui = new GuiGraphicsExtractor();

    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                int light, int overlay, int outlineColor) {
        // The outline colour is ignored and the tint is stored as -1, so glowing outlines cannot
        // be seen in what is recorded; Minecraft keeps the outline colour.
        models.add(new ModelSubmit(model, state, copy(poseStack), renderType, light, overlay, -1, null));
    }

    /** A model textured by a sprite looked up through the getter. */
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, int light, int overlay,
                                int tint, SpriteId sprite, SpriteGetter sprites, int outlineColor) {
        TextureAtlasSprite found = sprites.get(sprite);
        models.add(new ModelSubmit(model, state, copy(poseStack), model.renderType(sprite.atlas()), light, overlay,
                tint, found));
    }

    /** Runs the renderer at once against a buffer that keeps every vertex. */
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        Recorder buffer = new Recorder();
        // The renderer runs right away, at submit time, against a recorder; Minecraft calls custom
        // geometry later, when the frame's submits are rendered.
        renderer.render(poseStack.last(), buffer);
        geometry.add(new GeometrySubmit(copy(poseStack), renderType, buffer.vertices));
    }

    public void submitBlockModel(PoseStack poseStack, @Nullable BlockState state, List<BlockStateModelPart> parts,
                                 int light, int overlay, int outlineColor) {
        // The outline colour is dropped here as well.
        blocks.add(new BlockSubmit(copy(poseStack), state, List.copyOf(parts), light, overlay));
    }

    public void submitBreakingBlockModel(PoseStack poseStack, List<BlockStateModelPart> parts, int stage,
                                         boolean translucent) {
        breaking.add(new BreakingSubmit(copy(poseStack), List.copyOf(parts), stage, translucent));
    }

    public void submitItem(PoseStack poseStack, ItemStack item, int light) {
        items.add(new ItemSubmit(copy(poseStack), item, light));
    }

    private static Matrix4f copy(PoseStack poseStack) {
        return new Matrix4f(poseStack.last().pose());
    }

    /** Draws raw vertices into a buffer in the given pose. */
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    public record ModelSubmit(Model<?> model, Object state, Matrix4f pose, RenderType renderType, int light,
                              int overlay, int tint, @Nullable TextureAtlasSprite sprite) {
    }

    public record GeometrySubmit(Matrix4f pose, RenderType renderType, List<Vertex> vertices) {
    }

    public record BlockSubmit(Matrix4f pose, @Nullable BlockState state, List<BlockStateModelPart> parts, int light,
                              int overlay) {
    }

    public record BreakingSubmit(Matrix4f pose, List<BlockStateModelPart> parts, int stage, boolean translucent) {
    }

    public record ItemSubmit(Matrix4f pose, ItemStack item, int light) {
    }

    /** One vertex as written, position already moved by the pose. */
    public static final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int color, overlay, light;
    }

    private static final class Recorder implements VertexConsumer {
        final List<Vertex> vertices = new ArrayList<>();
        private Vertex current;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            current = new Vertex();
            current.x = x;
            current.y = y;
            current.z = z;
            vertices.add(current);
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            current.color = argb;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            current.u = u;
            current.v = v;
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            current.overlay = overlay;
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            current.light = light;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            current.nx = x;
            current.ny = y;
            current.nz = z;
            return this;
        }
    }
}
