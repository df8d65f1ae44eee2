/*
 * The coffer block: a small chest of one row that carries its contents with it. It holds a
 * CofferBlockEntity and opens its menu when used. The contents travel as the item's
 * DataComponents.CONTAINER: placing a filled coffer item hands that component to the new block
 * entity, and breaking the coffer drops the coffer item with the block entity's contents copied
 * into it (the coffer's loot table copies the component), instead of spilling them beside it.
 * A creative player gets no drops, so a coffer they break that holds anything drops that way
 * from playerWillDestroy, as the game's own item-carrying containers do.
 */
package com.zenderio.mint;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A one-row chest whose contents stay inside it as an item. */
public class CofferBlock extends BaseEntityBlock {
    /** A box 12 pixels square and 10 high, in the middle of the cell. */
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 10, 14);

    /** The codec of this block type. */
    public static final MapCodec<CofferBlock> CODEC = simpleCodec(CofferBlock::new);

    @Override
    protected MapCodec<CofferBlock> codec() {
        return CODEC;
    }

    public CofferBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CofferBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Otherwise the contents would go with the block, the coffer being their only way out.
        if (player.isCreative() && level.getBlockEntity(pos) instanceof CofferBlockEntity coffer && !coffer.isEmpty()) {
            Block.dropResources(state, level, pos, coffer, player, ItemStack.EMPTY);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof CofferBlockEntity coffer) {
            player.openMenu(coffer);
        }
        return InteractionResult.SUCCESS;
    }
}
