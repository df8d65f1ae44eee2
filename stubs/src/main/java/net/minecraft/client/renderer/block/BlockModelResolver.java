// Stand-in for Minecraft's BlockModelResolver: fills a render state with a block state's model.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

public class BlockModelResolver {
    private final BlockStateModelSet models;

    public BlockModelResolver(BlockStateModelSet models) {
        this.models = models;
    }

    public void update(BlockModelRenderState renderState, BlockState state, BlockDisplayContext context) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        models.get(state).collectParts(RandomSource.create(42L), parts);
        renderState.setup(state, parts, new Matrix4f());
    }
}
