/*
 * Presents a ship's structure as a plain BlockGetter in ship space, so that vanilla code which
 * only reads blocks can run against a hull: ShipCollision clips rays through it, and ShipBuilding
 * and ShipMining ask it for destroy progress and speed. Block states come from
 * ShipStructure.stateAt, fluids from those states, and there are no block entities. The height
 * range is the structure's own, so a clip through the hull is not cut off at some world limit.
 */
package com.zenderio.ship;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.jspecify.annotations.Nullable;

/** The blocks of one ship, read in the ship's own grid. */
public final class ShipBlockView implements BlockGetter {
    /** The ship whose parts answer every block query. */
    private final ShipStructure structure;

    public ShipBlockView(ShipStructure structure) {
        this.structure = structure;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Cells without a part read as air.
        return structure.stateAt(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        // Taken from the state, so a waterlogged block aboard reads as water and nothing else does.
        return getBlockState(pos).getFluidState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        // The ship's block entities live in ShipFittings, not here; no reader of this view needs
        // them.
        return null;
    }

    @Override
    public int getMinY() {
        // Ship space may reach below zero: a keel two blocks under the helm's deck has y = -2.
        return (int) Math.floor(structure.bounds().minY);
    }

    @Override
    public int getHeight() {
        // From the lowest to the highest part: bounds from y = -2 to y = 5 give a height of 7.
        return (int) Math.ceil(structure.bounds().maxY) - getMinY();
    }
}
