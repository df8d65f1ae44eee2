// Stand-in for Minecraft's BlockModelRenderState: a resolved block model, ready to be submitted.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public class BlockModelRenderState {
    private @Nullable BlockState state;
    private final List<BlockStateModelPart> parts = new ArrayList<>();
    private final Matrix4f transform = new Matrix4f();

    /** Replaces what this state draws. */
    public void setup(@Nullable BlockState state, List<BlockStateModelPart> parts, Matrix4f transform) {
        this.state = state;
        this.parts.clear();
        this.parts.addAll(parts);
        this.transform.set(transform);
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (parts.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        poseStack.last().pose().mul(transform);
        collector.submitBlockModel(poseStack, state, parts, light, overlay, outlineColor);
        poseStack.popPose();
    }
}
