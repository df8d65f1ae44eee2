/*
 * A directional cannon block whose state holds its facing, its elevation notch and whether
 * redstone power was already seen. Clicks with an igniter or ammo go through useItemOn to
 * useWithItem, which calls the block entity's load or fire and reports the outcome on the player's
 * action bar. Clicks with an empty hand or any other item cycle the elevation notch. A rising
 * redstone edge schedules a tick that fires the cannon. A cannon assigned to a village battery
 * refuses players and redstone, and a server ticker spikes it once that village is no longer under
 * fire.
 */
package com.zenderio.cannon;

import com.mojang.serialization.MapCodec;
import com.zenderio.village.VillageRaids;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public class CannonBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty TRIGGERED = BlockStateProperties.TRIGGERED;
    /** Elevation notches, right-click to crank through them. */
    public static final IntegerProperty ELEVATION = IntegerProperty.create("elevation", 0, 2);

    /** Degrees above horizontal for each {@link #ELEVATION} notch. */
    private static final float[] ELEVATION_DEGREES = {0F, 22.5F, 45F};

    /** Outline and collision shape, a little lower than a full block. */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 13, 16);

    /** The codec of this block type. */
    public static final MapCodec<CannonBlock> CODEC = simpleCodec(CannonBlock::new);

    @Override
    protected MapCodec<CannonBlock> codec() {
        return CODEC;
    }

    public CannonBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(
                stateDefinition
                        .any()
                        .setValue(FACING, Direction.NORTH)
                        .setValue(TRIGGERED, Boolean.FALSE)
                        .setValue(ELEVATION, 0));
    }

    /**
     * The elevation must be in 0..2, the range ELEVATION allows; notch 1 gives 22.5 degrees.
     */
    public static float elevationDegrees(int elevation) {
        return ELEVATION_DEGREES[elevation];
    }

    @Override
    protected InteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hitResult) {
        // Anything that isn't cannon ammo or a fire starter falls through to the empty-hand use.
        if (!isCannonItem(stack)) {
            // The game then retries the click as useWithoutItem, so holding any other item cranks
            // the elevation just as an empty hand does.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // A cannon manned by a village battery can't be loaded or fired by players.
        if (isManned(level, pos, player)) {
            // SUCCESS consumes the click so nothing else handles it; isManned has already shown
            // the server-side message.
            return InteractionResult.SUCCESS;
        }
        // Only the server loads or fires. The client still returns SUCCESS, so both sides treat
        // the click as handled.
        if (level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof CannonBlockEntity cannon) {
            // The sound is played at the block centre, and the supplier fires from the block's own
            // barrel with the player as owner of the round.
            useWithItem(serverLevel, cannon, stack, player, hand, Vec3.atCenterOf(pos),
                    () -> cannon.fire(serverLevel, player));
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * The gunner's loop: flint and steel or a fire charge runs {@code fire}, anything else
     * loads a round and reports the count on the action bar.
     */
    public static void useWithItem(
            ServerLevel level,
            CannonBlockEntity cannon,
            ItemStack stack,
            Player player,
            InteractionHand hand,
            Vec3 at,
            Supplier<CannonBlockEntity.FireResult> fire) {
        if (isIgniter(stack)) {
            // The supplier runs only for igniters, so loading a round never fires it.
            CannonBlockEntity.FireResult result = fire.get();
            if (result == CannonBlockEntity.FireResult.FIRED) {
                // The igniter wears or is used up only when a shot actually leaves the barrel; a
                // RELOADING or EMPTY result costs nothing.
                if (stack.is(Items.FLINT_AND_STEEL)) {
                    level.playSound(null, at.x, at.y, at.z,
                            SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 1F, 1F);
                    stack.hurtAndBreak(1, player, hand);
                } else {
                    stack.consume(1, player); // a fire charge burns away
                }
            } else if (result == CannonBlockEntity.FireResult.RELOADING) {
                player.sendOverlayMessage(Component.translatable("zenderio.cannon.reloading"));
            } else {
                // This branch is reached on FireResult.EMPTY.
                player.sendOverlayMessage(Component.translatable("zenderio.cannon.empty"));
            }
            return;
        }
        // load takes the loaded rounds out of the held stack itself, so nothing is removed here.
        CannonBlockEntity.LoadResult result = cannon.load(stack);
        switch (result) {
            case LOADED -> {
                level.playSound(null, at.x, at.y, at.z,
                        SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.BLOCKS, 1F, 0.6F);
                player.sendOverlayMessage(describeAmmo(cannon));
            }
            case FULL -> player.sendOverlayMessage(Component.translatable("zenderio.cannon.full"));
            // Names the item already in the barrel, since ammo types can't be mixed.
            case WRONG_AMMO -> player.sendOverlayMessage(Component.translatable(
                    "zenderio.cannon.wrong_ammo", cannon.getAmmo().getHoverName()));
            default -> {
                // Not ammo at all: nothing to report.
            }
        }
    }

    /** Is this one of the things {@link #useItemOn} intercepts rather than passing along? */
    public static boolean isCannonItem(ItemStack stack) {
        // Exactly the items useItemOn intercepts; everything else falls through to elevation
        // cranking.
        return isIgniter(stack) || CannonBlockEntity.isAmmo(stack);
    }

    private static boolean isIgniter(ItemStack stack) {
        return stack.is(Items.FLINT_AND_STEEL) || stack.is(Items.FIRE_CHARGE);
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The manned check comes before the client check, so the client also returns SUCCESS for a
        // manned cannon.
        if (isManned(level, pos, player)) {
            return InteractionResult.SUCCESS;
        }
        if (level.isClientSide()
                || !(level.getBlockEntity(pos) instanceof CannonBlockEntity cannon)) {
            return InteractionResult.SUCCESS;
        }
        // cycle wraps around, so the notch steps 0, 1, 2 and then back to 0.
        BlockState raised = state.cycle(ELEVATION);
        // UPDATE_ALL notifies neighbours and sends the new state to clients.
        level.setBlock(pos, raised, Block.UPDATE_ALL);
        // The new state is passed because state still holds the old notch.
        reportElevation(level, player, raised, cannon, Vec3.atCenterOf(pos));
        return InteractionResult.SUCCESS;
    }

    /** While the battery is manned the cannon answers only to its village. */
    private static boolean isManned(Level level, BlockPos pos, Player player) {
        // A non-null batteryOf marks the cannon as manned. The check returns true on both sides,
        // but sends the message from the server only, so the player sees it once.
        if (level.getBlockEntity(pos) instanceof CannonBlockEntity cannon
                && cannon.batteryOf() != null) {
            if (!level.isClientSide()) {
                player.sendOverlayMessage(Component.translatable("zenderio.village.battery_manned"));
            }
            return true;
        }
        return false;
    }

    public static void reportElevation(
            Level level, Player player, BlockState raised, CannonBlockEntity cannon, Vec3 at) {
        level.playSound(null, at.x, at.y, at.z, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 1F, 0.8F);
        // The bar shows the angle of the current notch, then a separator, then the ammo line, for
        // example 22.5 degrees followed by the round count.
        player.sendOverlayMessage(Component.translatable(
                        "zenderio.cannon.elevation",
                        elevationDegrees(raised.getValue(ELEVATION)))
                .append(" · ")
                .append(describeAmmo(cannon)));
    }

    private static Component describeAmmo(CannonBlockEntity cannon) {
        ItemStack ammo = cannon.getAmmo();
        // An empty barrel reads as empty; otherwise the line gives the count and item name, for
        // example 5 of Cannonball.
        return ammo.isEmpty()
                ? Component.translatable("zenderio.cannon.empty")
                : Component.translatable("zenderio.cannon.loaded", ammo.getCount(), ammo.getHoverName());
    }

    /** Fires on the rising edge of a redstone signal. */
    @Override
    protected void neighborChanged(
            BlockState state,
            Level level,
            BlockPos pos,
            Block block,
            @Nullable Orientation orientation,
            boolean movedByPiston) {
        // TRIGGERED remembers the last powered state, so a held signal fires only once. Going from
        // off to on fires, on to on does nothing, and on to off re-arms the cannon.
        boolean powered = level.hasNeighborSignal(pos);
        boolean triggered = state.getValue(TRIGGERED);
        if (powered && !triggered) {
            // The shot itself happens in tick one game tick later.
            level.scheduleTick(pos, this, 1);
            // UPDATE_CLIENTS records the flag and syncs it without notifying neighbours again.
            level.setBlock(pos, state.setValue(TRIGGERED, Boolean.TRUE), Block.UPDATE_CLIENTS);
        } else if (!powered && triggered) {
            level.setBlock(pos, state.setValue(TRIGGERED, Boolean.FALSE), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (level.getBlockEntity(pos) instanceof CannonBlockEntity cannon) {
            // A cannon manned by a village battery ignores redstone.
            if (cannon.batteryOf() == null) {
                // Fires with no owner. The result is dropped, so an empty or reloading cannon
                // gives no feedback beyond what fireFrom does itself.
                cannon.fire(level, null);
            }
        }
    }

    @Override
    protected VoxelShape getShape(
            BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Spiking runs on the server only, so the client gets no ticker.
        if (level.isClientSide()) {
            return null;
        }
        return createTickerHelper(
                type, ModCannon.CANNON_ENTITY, (tickLevel, pos, tickState, blockEntity) -> {
                    // createTickerHelper returns this ticker only when type is CANNON_ENTITY, so
                    // the cast holds.
                    CannonBlockEntity cannon = (CannonBlockEntity) blockEntity;
                    Long village = cannon.batteryOf();
                    // Once a second, a battery whose village is no longer under fire is spiked.
                    if (village == null
                            || tickLevel.getGameTime() % 20 != 0
                            || !(tickLevel instanceof ServerLevel serverLevel)) {
                        return;
                    }
                    if (!VillageRaids.isUnderFire(serverLevel, village)) {
                        // Spiking destroys the block, so this ticker stops with it.
                        cannon.spike(serverLevel);
                    }
                });
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CannonBlockEntity(pos, state);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is done as the rotation that mirror gives for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, TRIGGERED, ELEVATION);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The cannon faces the way the placing player looks, so it fires away from them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }
}
