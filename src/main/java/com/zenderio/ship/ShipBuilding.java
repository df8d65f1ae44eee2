/*
 * Lets a player edit a ship's blocks: placing a held block item onto a clicked face, and breaking
 * a block through a start-then-finish mining exchange timed with server game ticks. Both paths
 * check reach and build rights with mayWork. Both gather any two-cell piece (door, bed, gangplank)
 * into one ordered change map and pass it through withConnections, so the changed blocks and their
 * neighbours reshape against the ship as it will be. Everything is then handed to
 * ship.changeBlocks in a single call. Mining progress lives in a static map keyed by player UUID,
 * so a non-creative break needs startMining before finishMining.
 */
package com.zenderio.ship;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.BlackholeTickAccess;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraft.world.ticks.ScheduledTick;
import net.minecraft.world.ticks.TickPriority;

import org.jspecify.annotations.Nullable;

/** Adding and removing blocks on board, done from a player's point of view. */
public final class ShipBuilding {

    /** Share of the full mining time a break must have lasted, to allow for lag. */
    private static final float MINING_LAG_ALLOWANCE = 0.7F;

    /**
     * Only static members; never instantiated.
     */
    private ShipBuilding() {}

    /** Place the block in {@code stack} onto the side of the ship the player pointed at. */
    public static InteractionResult place(ServerPlayer player, InteractionHand hand, ShipCollision.ShipHit hit) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof BlockItem blockItem)) {
            return InteractionResult.PASS;
        }
        PirateShip ship = hit.ship();
        ShipStructure structure = ship.structure();
        if (structure == null) {
            return InteractionResult.PASS;
        }
        // The new block goes into the neighbouring cell across the clicked face; clicking the top
        // of (0,0,0) targets (0,1,0).
        BlockPos pos = hit.shipPos().relative(hit.face());
        /* Clicking slanted ratlines with more of the same extends the run at its top. */
        BlockState hitState = structure.stateAt(hit.shipPos());
        boolean climb = RatlinesBlock.isSlanted(hitState) && stack.is(hitState.getBlock().asItem());
        if (climb) {
            // A null run top means there is no spot to extend into, so the click fails rather than
            // falling back to the neighbour cell.
            pos = RatlinesBlock.topOfRun(structure::stateAt, hit.shipPos(), hitState);
            if (pos == null) {
                return InteractionResult.FAIL;
            }
        }
        // An occupied target is rejected before reach is checked, so nothing is overwritten.
        if (structure.partAt(pos) != null) {
            return InteractionResult.FAIL;
        }
        if (!mayWork(player, ship, pos)) {
            return InteractionResult.FAIL;
        }
        // When climbing, the clicked ratline's state is copied as is, so the new piece keeps the
        // same slant; otherwise the state comes from asking the block in the world's frame.
        BlockState placed = climb ? hitState : placementState(player, hand, stack, blockItem, ship, hit);
        if (placed == null) {
            return InteractionResult.FAIL;
        }
        if (!climb && placed.getBlock() instanceof RatlinesBlock) {
            // Hanging needs the clicked face and whatever sits directly below the new cell.
            placed = RatlinesBlock.hungOn(placed, hit.face(), structure.stateAt(pos.below()));
        }
        if (placed.getBlock() instanceof RudderHingeBlock && RudderHingeBlock.touchesHinge(structure::stateAt, pos)) {
            player.sendOverlayMessage(Component.translatable("zenderio.rudder.touching"));
            return InteractionResult.FAIL;
        }
        /* A door is two blocks tall, a bed two long: place them together or not at all. */
        Map<BlockPos, BlockState> changes = new LinkedHashMap<>();
        // The clicked cell goes in first; withConnections walks the map in this order.
        changes.put(pos, placed);
        if (placed.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            // The upper half is the same state with only the half changed, one cell above.
            changes.put(pos.above(), placed.setValue(
                BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER));
        }
        if (placed.hasProperty(BlockStateProperties.BED_PART)
            && placed.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            Direction facing = placed.getValue(BlockStateProperties.HORIZONTAL_FACING);
            // The clicked cell keeps the placement state and the head goes one step along the
            // facing; facing north at (0,0,0) puts the head at (0,0,-1).
            changes.put(pos.relative(facing), placed.setValue(
                BlockStateProperties.BED_PART, BedPart.HEAD));
        }
        for (BlockPos changed : changes.keySet()) {
            // Every cell is checked, extra halves included, before anything changes, so one
            // blocked cell fails the whole placement.
            if (structure.partAt(changed) != null || anyoneInTheWay(ship, changed, changes.get(changed))) {
                player.sendOverlayMessage(Component.translatable("zenderio.ship.no_room"));
                return InteractionResult.FAIL;
            }
        }
        // All cells and their reshaped neighbours are applied in one call.
        ship.changeBlocks(withConnections(structure, changes, ship));
        if (placed.is(ModShips.HELM) && ship.isGhost()) {
            ship.claim(pos);
            player.sendSystemMessage(Component.translatable("zenderio.ghost_ship.claimed"));
            // After a ghost ship is claimed by its helm, the sound below plays at the ship's
            // origin cell rather than at the placed cell.
            pos = BlockPos.ZERO;
        }
        ServerLevel level = (ServerLevel) ship.level();
        // Reads ship.structure() again instead of the local captured before the change.
        Vec3 effect = ship.pose().toWorld(ship.structure(), Vec3.atCenterOf(pos));
        level.playSound(null, effect.x, effect.y, effect.z,
            placed.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1.0F, 0.8F);
        // One item is used per placement, even when a door or bed fills two cells.
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }

    /**
     * What block placing {@code stack} as {@code player} would put at the spot they clicked -- including its rotation and
     * waterlogging -- translated into the ship's frame. The click is turned into the world's frame, the block is asked for
     * its placement state there, and the result is turned back into the ship's frame.
     */
    private static @Nullable BlockState placementState(ServerPlayer player, InteractionHand hand, ItemStack stack, BlockItem blockItem,
                                                       PirateShip ship, ShipCollision.ShipHit hit) {
        ShipStructure structure = ship.structure();
        ShipPose pose = ship.pose();
        // The ship's yaw, snapped to quarter turns, gives the turn from the ship's frame into the
        // world's.
        Rotation toWorld = ShipAssembler.blockRotation(ShipAssembler.quarterTurns(pose.yaw()));
        // Three turns the same way undo one: CLOCKWISE_90 thrice is COUNTERCLOCKWISE_90,
        // CLOCKWISE_180 thrice is itself, NONE stays NONE.
        Rotation toShip = toWorld.getRotated(toWorld).getRotated(toWorld);
        // The clicked cell's centre, moved into world coordinates and floored to a block position.
        BlockPos worldPos = BlockPos.containing(pose.toWorld(structure, Vec3.atCenterOf(hit.shipPos())));
        Direction worldFace = toWorld.rotate(hit.face());
        /* Only how far the click was from the centre matters to the block being asked, and that has to be rotated too. */
        Vec3 fromCenter = hit.shipLocation().subtract(Vec3.atCenterOf(hit.shipPos()));
        // With CLOCKWISE_90, a click offset of (0.5, 0.2, 0) on an east face becomes (0, 0.2, 0.5)
        // from the world cell's centre.
        Vec3 aimed = Vec3.atCenterOf(worldPos).add(rotateAboutY(fromCenter, toWorld));
        BlockHitResult worldHit = new BlockHitResult(aimed, worldFace, worldPos, false);
        // The context reads the player's real level, so any lookups the block makes here see world
        // blocks, not the ship.
        BlockState state = blockItem.getBlock().getStateForPlacement(
            new BlockPlaceContext(player.level(), player, hand, stack, worldHit));
        if (state == null) {
            // A block that refuses this spot still gets placed in its default state.
            state = blockItem.getBlock().defaultBlockState();
        }
        // Turns the result back into the ship's frame, the inverse of the turn used for the face
        // and offset.
        state = state.rotate(toShip);
        if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
            /* The ship swims in air. */
            state = state.setValue(BlockStateProperties.WATERLOGGED, Boolean.FALSE);
        }
        return state;
    }

    /** A clockwise quarter-turn is (x, z) -> (-z, x), rinse and repeat. */
    private static Vec3 rotateAboutY(Vec3 vec, Rotation rotation) {
        return switch (rotation) {
            case NONE -> vec;
            // Traced: (1, y, 0) becomes (0, y, 1).
            case CLOCKWISE_90 -> new Vec3(-vec.z, vec.y, vec.x);
            case CLOCKWISE_180 -> new Vec3(-vec.x, vec.y, -vec.z);
            case COUNTERCLOCKWISE_90 -> new Vec3(vec.z, vec.y, -vec.x);
        };
    }

    /** Is anything standing in the place where {@code state} would go? */
    private static boolean anyoneInTheWay(PirateShip ship, BlockPos pos, BlockState state) {
        ShipStructure structure = ship.structure();
        ShipPose pose = ship.pose();
        AABB cell = new AABB(pos);
        // The shape is taken against an empty getter at the origin, so only the state itself
        // decides; a state with no collision never counts as blocked.
        if (state.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty()) {
            return false;
        }
        Vec3 world = pose.toWorld(structure, Vec3.atCenterOf(pos));
        // Only entities within 2 blocks on each axis of the cell's world centre are looked at; the
        // ship itself, spectators and dead entities are filtered out.
        AABB near = new AABB(world, world).inflate(2.0);
        for (Entity entity : ship.level().getEntities(ship, near, e -> !e.isSpectator() && e.isAlive())) {
            /* Riding it is not standing on it. */
            if (entity.isPassenger()) {
                continue;
            }
            Vec3 local = pose.toShip(structure, entity.position());
            // The entity's box is rebuilt in the ship's frame from its feet. Sides shrink by 0.01
            // and the bottom rises by 0.01, so merely touching the cell, as when standing on top
            // of it, does not count. A 0.6-wide entity gets radius 0.29.
            double radius = entity.getBbWidth() / 2.0 - 0.01;
            AABB box = new AABB(local.x - radius, local.y + 0.01, local.z - radius,
                local.x + radius, local.y + entity.getBbHeight(), local.z + radius);
            if (box.intersects(cell)) {
                return true;
            }
        }
        return false;
    }

    /** Which block a player started digging, and when, so a break can be checked against the time mining takes. */
    private record Mining(int shipId, BlockPos pos, long startTick) {}

    /**
     * One record per player; a new start replaces the old one.
     */
    private static final Map<UUID, Mining> MINING = new HashMap<>();

    /** Begin working the block {@code pos}: the break happens when they stop, and it must last as long as mining takes. */
    public static void startMining(ServerPlayer player, PirateShip ship, BlockPos pos) {
        ShipStructure structure = ship.structure();
        if (structure == null || structure.partAt(pos) == null || !mayWork(player, ship, pos)) {
            // A start that cannot be worked also clears any earlier record, so an old start cannot
            // be finished later.
            MINING.remove(player.getUUID());
            return;
        }
        // An immutable copy is stored so later changes to the caller's position object cannot move
        // it.
        MINING.put(player.getUUID(), new Mining(ship.getId(), pos.immutable(), player.level().getGameTime()));
    }

    /** A player finished digging: break the block if they worked on it long enough. Returns whether it broke. */
    public static boolean finishMining(ServerPlayer player, PirateShip ship, BlockPos pos) {
        // Removed first, so every finish uses up the record, whether or not the break succeeds.
        Mining mining = MINING.remove(player.getUUID());
        ShipStructure structure = ship.structure();
        if (structure == null || structure.partAt(pos) == null || !mayWork(player, ship, pos)) {
            return false;
        }
        if (!player.isCreative()) {
            // The finish must name the same ship and cell that were started.
            if (mining == null || mining.shipId() != ship.getId() || !mining.pos().equals(pos)) {
                return false;
            }
            float speed = structure.stateAt(pos).getDestroyProgress(player, new ShipBlockView(structure), pos);
            // Counts both end ticks. With progress 0.1 per tick (ten ticks to mine), a start at
            // tick 100 and a finish at 106 gives 7, and 0.1 × 7 reaches the 0.7 allowance.
            // Progress of zero or less means it can never break.
            long elapsed = player.level().getGameTime() - mining.startTick() + 1;
            /* Client and server clocks differ a little: allow some lag. */
            if (speed <= 0.0F || speed * elapsed < MINING_LAG_ALLOWANCE) {
                return false;
            }
        }
        return breakBlock(player, ship, pos);
    }

    /**
     * Removes any pending mining record for this player.
     */
    public static void forget(UUID player) {
        MINING.remove(player);
    }

    /** Could {@code player} pick up or place anything on {@code ship} at {@code pos}, right this moment? */
    static boolean mayWork(ServerPlayer player, PirateShip ship, BlockPos pos) {
        ShipStructure structure = ship.structure();
        // Dead, spectating or build-restricted players, or a player in another level than the
        // ship, never qualify.
        if (structure == null || !player.isAlive() || player.isSpectator() || !player.mayBuild()
            || player.level() != ship.level()) {
            return false;
        }
        Vec3 world = ship.pose().toWorld(structure, Vec3.atCenterOf(pos));
        /* Reach is measured to the block's centre, with some slack. */
        return player.distanceToSqr(world) <= Mth.square(player.blockInteractionRange() + 1.5);
    }

    /** Take the block at {@code pos} off the ship and drop it where it was -- as vanilla would. Returns whether anything was broken. */
    public static boolean breakBlock(ServerPlayer player, PirateShip ship, BlockPos pos) {
        ShipStructure structure = ship.structure();
        // A missing structure or an empty cell breaks nothing.
        ShipStructure.Part part = structure == null ? null : structure.partAt(pos);
        if (part == null || !(ship.level() instanceof ServerLevel level)) {
            return false;
        }
        BlockState state = part.state();
        Vec3 effect = ship.pose().toWorld(structure, Vec3.atCenterOf(pos));
        /* The helm can't be broken while the ship is at sea. */
        if (state.is(ModShips.HELM)) {
            player.sendOverlayMessage(Component.translatable("zenderio.ship.helm_at_sea"));
            return false;
        }
        if (!mayWork(player, ship, pos)) {
            return false;
        }
        Map<BlockPos, BlockState> changes = new LinkedHashMap<>();
        // The clicked cell is entered first; its block entity and the tool decide drops for the
        // whole piece.
        changes.put(pos, Blocks.AIR.defaultBlockState());
        if (state.getBlock() instanceof GangplankBlock) {
            /* A gangplank comes off together with its partner. */
            changes.put(GangplankBlock.partner(state, pos), Blocks.AIR.defaultBlockState());
        } else if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            /* Two blocks, or none. */
            BlockPos other = state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER
                ? pos.above() : pos.below();
            changes.put(other, Blocks.AIR.defaultBlockState());
        }
        if (state.hasProperty(BlockStateProperties.BED_PART)
            && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            /* Same for a bed. The head lies in the facing direction from the foot. */
            Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            // From the foot the other half lies along the facing, from the head against it; a
            // north-facing foot at (0,0,0) pairs with (0,0,-1).
            Direction other = state.getValue(BlockStateProperties.BED_PART) == BedPart.FOOT
                ? facing : facing.getOpposite();
            changes.put(pos.relative(other), Blocks.AIR.defaultBlockState());
        }
        if (!player.isCreative()) {
            ItemStack tool = player.getMainHandItem();
            // Read while the block is still on the ship, since changes apply only at the end.
            BlockEntity entity = ship.fittings().blockEntity(pos);
            /* A block demanding the right tool gives nothing back without one -- vanilla's rule. */
            boolean drops = !state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state);
            if (drops) {
                for (BlockPos broken : changes.keySet()) {
                    // The structure is still unchanged here; an expected partner cell that is
                    // already air is skipped.
                    BlockState brokenState = structure.stateAt(broken);
                    if (brokenState.isAir()) {
                        continue;
                    }
                    // All drops fall at the clicked block's world position, even for the other
                    // half.
                    BlockEntity container = broken.equals(pos) ? entity : ship.fittings().blockEntity(broken);
                    for (ItemStack drop : Block.getDrops(brokenState, level,
                        BlockPos.containing(effect), container, player, tool)) {
                        /* A drop that carries the contents empties the block, so nothing is dropped twice. */
                        if (container instanceof Container held
                            && !drop.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                                .equals(ItemContainerContents.EMPTY)) {
                            // A drop that carries contents makes the block's own inventory empty,
                            // so the items are not dropped twice.
                            held.clearContent();
                        }
                        Block.popResource(level, BlockPos.containing(effect), drop);
                    }
                }
            }
            // Blocks with zero destroy speed do not wear the tool.
            if (state.getDestroySpeed(new ShipBlockView(structure), pos) != 0.0F) {
                tool.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            }
        }
        level.playSound(null, effect.x, effect.y, effect.z,
            state.getSoundType().getBreakSound(), SoundSource.BLOCKS, 1.0F, 0.8F);
        // Applied only after the drops, so block entities and states were still readable above.
        ship.changeBlocks(withConnections(structure, changes, ship));
        return true;
    }

    /**
     * The changed blocks and their unchanged neighbours update their shapes against the ship as it will be after
     * {@code changes}, the way vanilla does for blocks in the world. Returns the changes with those updates added.
     */
    static Map<BlockPos, BlockState> withConnections(ShipStructure before, Map<BlockPos, BlockState> changes, PirateShip ship) {
        // A copy, so the caller's map is never altered; it starts with the raw changes.
        Map<BlockPos, BlockState> all = new LinkedHashMap<>(changes);
        ShipStructure after = before.withBlocks(all);
        // If the changed structure cannot be built, the changes return without any reshaping.
        if (after == null) {
            return all;
        }
        // Shape updates look up blocks in the ship as it will be, inside the ship's real level.
        ShipLevelView view = new ShipLevelView(after, ship.level());
        RandomSource random = ship.level().getRandom();
        for (var changed : changes.entrySet()) {
            BlockPos pos = changed.getKey();
            BlockState state = changed.getValue();
            // Air is not reshaped itself, but its neighbours still react below.
            if (!state.isAir()) {
                /* Fit the new block to each of its neighbours. */
                for (Direction dir : Direction.values()) {
                    BlockPos there = pos.relative(dir);
                    // Each direction's result feeds the next, so the final state has fitted all
                    // six neighbours.
                    state = state.updateShape(view, NO_TICKS, pos, dir, there, view.getBlockState(there), random);
                }
                all.put(pos, state);
            }
            for (Direction dir : Direction.values()) {
                BlockPos there = pos.relative(dir);
                // Cells that are themselves changing, or were empty before, are not revisited as
                // neighbours.
                if (changes.containsKey(there) || before.partAt(there) == null) {
                    continue;
                }
                BlockState thereBefore = before.stateAt(there);
                // The neighbour reshapes against the changed cell's new, already fitted state,
                // starting from its state before the change.
                BlockState thereAfter = thereBefore.updateShape(view, NO_TICKS, there, dir.getOpposite(), pos, state, random);
                // Only neighbours whose state came back different are recorded.
                if (thereAfter != thereBefore) {
                    all.put(there, thereAfter);
                }
            }
        }
        return all;
    }

    /** Ticks that blocks schedule while updating their shapes on a ship are dropped. */
    private static final ScheduledTickAccess NO_TICKS = new ScheduledTickAccess() {

        @Override
        public <T> ScheduledTick<T> createTick(BlockPos pos, T type, int delay, TickPriority priority) {
            // Ticks are created with zero delay but never kept, since both tick lists below
            // discard what they are given.
            return new ScheduledTick<>(type, pos, 0, priority, 0);
        }

        @Override
        public <T> ScheduledTick<T> createTick(BlockPos pos, T type, int delay) {
            return new ScheduledTick<>(type, pos, 0, 0);
        }

        @Override
        public LevelTickAccess<Block> getBlockTicks() {
            // A tick list that accepts and drops every scheduled tick.
            return BlackholeTickAccess.emptyLevelList();
        }

        @Override
        public LevelTickAccess<Fluid> getFluidTicks() {
            return BlackholeTickAccess.emptyLevelList();
        }
    };
}
