// Stand-in for Minecraft's BlockStateModelWrapper: a block state model plus extra parts, under a transform.
package net.minecraft.client.renderer.block.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.BlockDisplayContext;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

public class BlockStateModelWrapper {
    private final BlockStateModel model;
    private final List<BlockStateModelPart> extraParts;
    private final Matrix4f transform;

    public BlockStateModelWrapper(BlockStateModel model, List<BlockStateModelPart> extraParts, Matrix4f transform) {
        this.model = model;
        this.extraParts = extraParts;
        this.transform = transform;
    }

    public void update(BlockModelRenderState renderState, BlockState state, BlockDisplayContext context, long seed) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(RandomSource.create(seed), parts);
        parts.addAll(extraParts);
        renderState.setup(state, parts, transform);
    }
}
