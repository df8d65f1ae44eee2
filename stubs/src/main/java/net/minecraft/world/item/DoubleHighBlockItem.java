// Stand-in for Minecraft's DoubleHighBlockItem: places a two-block-tall block when the cell above is free.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

public class DoubleHighBlockItem extends BlockItem {
    public DoubleHighBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // The block's setPlacedBy adds the upper half, so the cell above must take it.
        if (!context.getLevel().getBlockState(context.getClickedPos().above()).canBeReplaced()) {
            return InteractionResult.FAIL;
        }
        return super.place(context);
    }
}
