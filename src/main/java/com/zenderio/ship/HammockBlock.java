/*
 * A hammock: a bed of two cells slung low between its ends. Everything that makes it a bed comes
 * from AbstractBedBlock, as for the game's own beds: placement (the foot where the player clicks,
 * the head one cell along FACING, the way the player looks), one half going with the other, and
 * sleeping in it ashore. Aboard, ShipBuilding places both halves and ShipBeds lays the sleeper
 * down, both reading PART and FACING. What is the hammock's own is its shape: a thin sling.
 */
package com.zenderio.ship;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AbstractBedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A two-cell bed of canvas. */
public class HammockBlock extends AbstractBedBlock {
    /**
     * The sling, 3 pixels thick with its top at 11 pixels (0.6875), the height ShipBeds lays a
     * sleeper at aboard.
     */
    private static final VoxelShape SLING = Block.box(0, 8, 0, 16, 11, 16);

    /** The codec of this block type. */
    public static final MapCodec<HammockBlock> CODEC = simpleCodec(HammockBlock::new);

    @Override
    protected MapCodec<HammockBlock> codec() {
        return CODEC;
    }

    public HammockBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Built on the bed's own default, so whatever else a bed state holds keeps its value; a
        // hammock is placed foot first, as a bed is.
        registerDefaultState(defaultBlockState()
            .setValue(FACING, Direction.NORTH)
            .setValue(PART, BedPart.FOOT));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SLING;
    }
}
