// Stand-in for Minecraft's BlockStateModel: the model of one block state, as a list of parts.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModel {
    private final List<BlockStateModelPart> parts;
    private final int materialFlags;

    public BlockStateModel(BlockState state) {
        this(List.of(new BlockStateModelPart(state)), 0);
    }

    public BlockStateModel(List<BlockStateModelPart> parts, int materialFlags) {
        this.parts = parts;
        this.materialFlags = materialFlags;
    }

    /** Adds this model's parts; the random picks among variants, and there is only one here. */
    public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
        output.addAll(parts);
    }

    public boolean hasMaterialFlag(int flag) {
        return (materialFlags & flag) != 0;
    }
}
