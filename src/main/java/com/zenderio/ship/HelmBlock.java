/*
 * The ship's wheel on its stand. FACING points to the bow: placement takes the way the player
 * looks, so whoever sets the helm down faces forward from behind it, and the ship launched from it
 * sails that way (ShipStructure.forward is this facing). PART exists for the renderer alone: a
 * placed helm is always STAND, whose model is the stand; ShipRenderer draws the WHEEL state's
 * model itself, turned by the wheel angle. Used in the world on the server, the helm hands the
 * hull around it to ShipAssembler.assemble, which launches the ship or says why not. Aboard a
 * ship the helm never gets here: ShipFittings answers its use with PirateShip.takeTheHelm.
 */
package com.zenderio.ship;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A ship's wheel; used ashore, it launches the hull it stands on. */
public class HelmBlock extends HorizontalDirectionalBlock {
    /** Which piece of the helm a state stands for; serialized as stand and wheel. */
    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);

    /** The helm's two models: the stand that stays put and the wheel that turns. */
    public enum Part implements StringRepresentable {
        STAND("stand"),
        WHEEL("wheel");

        private final String name;

        Part(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /**
     * The stand's post, 4 pixels in from every side, so the helmsman standing behind it is not
     * pushed off his cell.
     */
    private static final VoxelShape STAND = Block.box(4, 0, 4, 12, 16, 12);

    /** The codec of this block type. */
    public static final MapCodec<HelmBlock> CODEC = simpleCodec(HelmBlock::new);

    @Override
    protected MapCodec<HelmBlock> codec() {
        return CODEC;
    }

    public HelmBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(PART, Part.STAND));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A player looking east sets down a helm whose bow is east.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return STAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client only answers the click; the server decides whether the hull can sail.
        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            // A refusal (say, a cell the player may not alter) comes back as its reason.
            ShipAssembler.assemble(serverLevel, pos, serverPlayer).error()
                .ifPresent(serverPlayer::sendOverlayMessage);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }
}
