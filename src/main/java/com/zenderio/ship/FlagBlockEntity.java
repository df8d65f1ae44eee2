/*
 * Block entity with no data or behaviour of its own, bound to the FLAG_ENTITY type from ModShips.
 */
package com.zenderio.ship;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class FlagBlockEntity extends BlockEntity {
    public FlagBlockEntity(BlockPos pos, BlockState state) {
        super(ModShips.FLAG_ENTITY, pos, state);
    }
}
