// Stand-in for Minecraft's BlockStateModelPart: one piece of a block state's model, named by its state.
package net.minecraft.client.renderer.block.dispatch;

import net.minecraft.world.level.block.state.BlockState;

public record BlockStateModelPart(BlockState state) {
}
