/*
 * A flag on a short staff, in one of three kinds. FACING is the way the cloth streams out from
 * the staff; the block itself is only the staff, and FlagRenderer draws the cloth from the
 * FlagBlockEntity ashore, while ShipRenderer draws it aboard. The kind is fixed per block (one
 * block per kind, see ModShips.flag), so it is a field rather than a state property.
 * flyingPirateColours tells villages whether a ship's parts include a pirate flag.
 */
package com.zenderio.ship;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A flag whose cloth streams out along FACING. */
public class FlagBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /** The flags there are; the first two are pirate colours. */
    public enum Kind {
        JOLLY_ROGER,
        TATTERED_JOLLY_ROGER,
        MERCHANT_ENSIGN
    }

    /** The staff: two pixels square, full height, in the middle of the cell. */
    private static final VoxelShape STAFF = Block.box(7, 0, 7, 9, 16, 9);

    private final Kind kind;

    /** The codec of this block type, with the flag's kind. */
    public static final MapCodec<FlagBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.xmap(Kind::valueOf, Kind::name).fieldOf("kind").forGetter(FlagBlock::kind),
            propertiesCodec()).apply(i, FlagBlock::new));

    @Override
    protected MapCodec<FlagBlock> codec() {
        return CODEC;
    }

    public FlagBlock(Kind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /** Which flag this block flies. */
    public Kind kind() {
        return kind;
    }

    /** Whether any of these parts is a flag of a pirate kind; a merchant ensign is not. */
    public static boolean flyingPirateColours(List<ShipStructure.Part> parts) {
        for (ShipStructure.Part part : parts) {
            if (part.state().getBlock() instanceof FlagBlock flag && flag.kind != Kind.MERCHANT_ENSIGN) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Against a side face the cloth streams away from that face, out of the mast it hangs on;
        // on a top or bottom face it streams the way the player looks, so they see it spread.
        Direction face = context.getClickedFace();
        Direction facing = face.getAxis().isHorizontal() ? face : context.getHorizontalDirection();
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return STAFF;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The entity holds nothing; it only gives FlagRenderer something to draw from.
        return new FlagBlockEntity(pos, state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
