/*
 * Lets players use the working blocks of a ship: doors, trapdoors and gates, workbenches,
 * furnaces, cannons, bells, beds, gangplanks, rigging tie points and sized containers. Each of
 * these blocks is addressed by its position in the ship's grid. Block entities are built lazily
 * from the structure's saved parts and cached in a map, so use, tick, save and remove all share
 * the same instances. Menus and sounds work on world positions recomputed from the ship's pose at
 * the moment they are needed, so they follow the ship as it moves. A per-tick pass scans the hull
 * for furnaces and loose rigging only when the structure object changes, then ticks each furnace
 * with a static marker set for the length of that call.
 */
package com.zenderio.ship;

import com.zenderio.cannon.CannonBlock;
import com.zenderio.item.ModItems;
import com.zenderio.mixin.AbstractFurnaceBlockEntityAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.Nameable;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.DispenserMenu;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The working blocks aboard a ship: doors, hatches and gates, workbenches, furnaces, cannons,
 * bells, beds, gangplanks and containers. Their block entities live here, keyed by their
 * position in the ship's grid, and are opened and ticked the ship's way.
 */
public final class ShipFittings {

    /** The ship these are the fittings of. */
    private final PirateShip ship;

    /** The block entities brought to life so far, keyed by their position in the ship's grid. */
    private final Map<BlockPos, BlockEntity> live = new HashMap<>();

    /** The fittings whose furnace is being ticked right now, or null outside such a tick. */
    private static @Nullable ShipFittings tending;

    /** The structure {@link #tick} last listed the furnaces of, so the hull is only walked
     *  again when it changes. */
    private @Nullable ShipStructure furnacesIn;
    /**
     * Positions in the ship's grid of every furnace block in furnacesIn. It starts empty and is
     * rebuilt by tick whenever the structure object changes.
     */
    private List<BlockPos> furnaces = List.of();

    /** The structure {@link #checkRigging} last examined, so the rigging is only checked
     *  against a changed hull. */
    private @Nullable ShipStructure riggingCheckedIn;

    /** What each furnace aboard held in its input slot when last tended; a change in it
     *  restarts the cooking timer. */
    private final Map<BlockPos, ItemStack> cooking = new HashMap<>();

    private static final double REACH = 8.0;

    /**
     * Starts with no live block entities; each one appears on its first request through
     * blockEntity.
     */
    ShipFittings(PirateShip ship) {
        this.ship = ship;
    }

    /** Whether a block aboard answers a player's hand holding {@code held}. Cannons only answer
     *  an empty hand or a cannon item, tie points only rigging items; anything else with a block
     *  entity only if it is a container with a menu of matching size. */
    public static boolean isUsable(BlockState state, ItemStack held) {
        // The helm answers any hand, whatever it holds.
        if (state.is(ModShips.HELM)) return true;
        if (state.getBlock() instanceof CannonBlock) {
            // A cannon ignores any other held item, so that item's own use can go ahead instead.
            return held.isEmpty() || CannonBlock.isCannonItem(held);
        }
        if (state.getBlock() instanceof AbstractFurnaceBlock) return true;
        // A tie point with a non-rigging item in hand is not refused here; it falls through to the
        // later checks and may still be usable as, say, a container.
        if (Rigging.isTiePoint(state) && Rigging.isRiggingItem(held)) return true;
        if (state.getBlock() instanceof BellBlock) return true;
        if (state.getBlock() instanceof GangplankBlock) return true;
        if (opensByHand(state) || workstation(state) != null || state.getBlock() instanceof net.minecraft.world.level.block.AbstractBedBlock) return true;
        // Otherwise by its block entity's size: only containers with a matching menu open.
        return state.getBlock() instanceof EntityBlock entityBlock
                && entityBlock.newBlockEntity(BlockPos.ZERO, state) instanceof Container container
                && menuFor(container.getContainerSize()) != null;
    }

    /** Doors that open by hand, trapdoors other than iron ones, and fence gates. */
    private static boolean opensByHand(BlockState state) {
        // Whether a door opens by hand comes from its type, so doors whose type forbids it are
        // left out.
        if (state.getBlock() instanceof net.minecraft.world.level.block.DoorBlock door) {
            return door.type().canOpenByHand();
        }
        // && binds tighter than ||, so the iron check applies to trapdoors only and every fence
        // gate qualifies.
        return state.getBlock() instanceof net.minecraft.world.level.block.TrapDoorBlock
                && !state.is(net.minecraft.world.level.block.Blocks.IRON_TRAPDOOR)
                || state.getBlock() instanceof net.minecraft.world.level.block.FenceGateBlock;
    }

    /** A workbench aboard: how its menu opens, and the title its window wears. Each menu asks
     *  the given predicate whether it is still valid. */
    private record Workstation(WorkstationMenu menu, String title) {}

    /**
     * Builds a workbench menu. The predicate passed as there becomes the menu's whole validity
     * test, in place of the menu's own check.
     */
    @FunctionalInterface
    private interface WorkstationMenu {
        net.minecraft.world.inventory.AbstractContainerMenu create(
                int containerId,
                net.minecraft.world.entity.player.Inventory inventory,
                net.minecraft.world.inventory.ContainerLevelAccess access,
                java.util.function.Predicate<net.minecraft.world.entity.player.Player> there
        );
    }

    /**
     * Builds a storage menu over the container it is given; use passes in a ShipContainer wrapped
     * around the block entity.
     */
    @FunctionalInterface
    private interface MenuFactory {
        net.minecraft.world.inventory.AbstractContainerMenu create(int containerId, net.minecraft.world.entity.player.Inventory inventory, Container container);
    }

    /** The workbench menu for a block, or null if the block is no workbench. */
    private static @Nullable Workstation workstation(BlockState state) {
        // Each branch returns an anonymous menu subclass whose stillValid delegates to the
        // predicate given when the menu is opened. The second value is a translation key for the
        // window title.
        if (state.is(net.minecraft.world.level.block.Blocks.CRAFTING_TABLE)) {
            return new Workstation(
                    (id, inventory, access, there) -> new net.minecraft.world.inventory.CraftingMenu(id, inventory, access) {
                        @Override public boolean stillValid(net.minecraft.world.entity.player.Player player) { return there.test(player); }
                    }, "container.crafting");
        }
        if (state.is(net.minecraft.world.level.block.Blocks.STONECUTTER)) {
            return new Workstation(
                    (id, inventory, access, there) -> new net.minecraft.world.inventory.StonecutterMenu(id, inventory, access) {
                        @Override public boolean stillValid(net.minecraft.world.entity.player.Player player) { return there.test(player); }
                    }, "container.stonecutter");
        }
        if (state.is(net.minecraft.world.level.block.Blocks.SMITHING_TABLE)) {
            return new Workstation(
                    (id, inventory, access, there) -> new net.minecraft.world.inventory.SmithingMenu(id, inventory, access) {
                        @Override public boolean stillValid(net.minecraft.world.entity.player.Player player) { return there.test(player); }
                    }, "container.upgrade");
        }
        if (state.is(net.minecraft.world.level.block.Blocks.GRINDSTONE)) {
            return new Workstation(
                    (id, inventory, access, there) -> new net.minecraft.world.inventory.GrindstoneMenu(id, inventory, access) {
                        @Override public boolean stillValid(net.minecraft.world.entity.player.Player player) { return there.test(player); }
                    }, "container.grindstone_title");
        }
        if (state.is(net.minecraft.world.level.block.Blocks.LOOM)) {
            return new Workstation(
                    (id, inventory, access, there) -> new net.minecraft.world.inventory.LoomMenu(id, inventory, access) {
                        @Override public boolean stillValid(net.minecraft.world.entity.player.Player player) { return there.test(player); }
                    }, "container.loom");
        }
        if (state.is(net.minecraft.world.level.block.Blocks.CARTOGRAPHY_TABLE)) {
            return new Workstation(
                    (id, inventory, access, there) -> new net.minecraft.world.inventory.CartographyTableMenu(id, inventory, access) {
                        @Override public boolean stillValid(net.minecraft.world.entity.player.Player player) { return there.test(player); }
                    }, "container.cartography_table");
        }
        // Matched by tag rather than by a single block, so every block in the anvil tag opens the
        // repair menu.
        if (state.is(net.minecraft.tags.BlockTags.ANVIL)) {
            return new Workstation(
                    (id, inventory, access, there) -> new net.minecraft.world.inventory.AnvilMenu(id, inventory, access) {
                        @Override public boolean stillValid(net.minecraft.world.entity.player.Player player) { return there.test(player); }
                    }, "container.repair");
        }
        // Null tells use that the block is no workbench, so it goes on to its block entity.
        return null;
    }

    /** Opens a workbench's menu aboard: the menu's level access points at the world position
     *  the block currently has, and the menu stays valid while the ship exists, the block is
     *  still there and the player is within 8 blocks of it. */
    private void openWorkstation(Workstation workstation, ServerPlayer player, BlockPos pos, BlockState state) {
        // Evaluated again each time the menu asks. The world position comes from the pose at that
        // moment, so it tracks the moving ship rather than a fixed spot. It is empty once the ship
        // has no structure.
        net.minecraft.world.inventory.ContainerLevelAccess where = new net.minecraft.world.inventory.ContainerLevelAccess() {
            @Override public <T> java.util.Optional<T> evaluate(
                    java.util.function.BiFunction<net.minecraft.world.level.Level, BlockPos, T> action
            ) {
                ShipStructure structure = ship.structure();
                if (structure == null) return java.util.Optional.empty();
                return java.util.Optional.ofNullable(action.apply(ship.level(),
                        BlockPos.containing(ship.pose().toWorld(structure, Vec3.atCenterOf(pos)))));
            }
        };
        // The menu closes once the player is more than REACH (8) blocks from the
        // block's current world centre. It also closes when the ship is removed or the cell no
        // longer holds the same block, for example after the workbench is broken.
        java.util.function.Predicate<net.minecraft.world.entity.player.Player> stillThere = user -> {
            ShipStructure structure = ship.structure();
            return !ship.isRemoved()
                    && structure != null
                    && structure.stateAt(pos).is(state.getBlock())
                    && user.distanceToSqr(ship.pose().toWorld(structure, Vec3.atCenterOf(pos))) <= REACH * REACH;
        };
        // The provider's player argument is unused; the menu gets the position-tracking access and
        // the predicate built above.
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, p) -> workstation.menu().create(id, inventory, where, stillThere),
                net.minecraft.network.chat.Component.translatable(workstation.title())
        ));
    }

    /** Flips a door, trapdoor or gate open or shut, together with the other half of a door,
     *  plays the block's sound and emits the matching game event. */
    private void openOrShut(
            ShipStructure structure,
            BlockPos pos,
            BlockState state,
            net.minecraft.world.entity.player.Player player,
            Vec3 at
    ) {
        // The new value is the inverse of the current one: an open door shuts, a shut one opens.
        boolean open = !state.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.OPEN);
        // Both door halves are collected into one map so that one changeBlocks call applies them
        // together.
        Map<BlockPos, BlockState> changes = new HashMap<>();
        changes.put(pos, state.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.OPEN, open));
        net.minecraft.sounds.SoundEvent sound;
        if (state.getBlock() instanceof net.minecraft.world.level.block.DoorBlock door) {
            // A lower half's partner is the cell above it, and an upper half's is the cell below
            // it.
            BlockPos otherPos = state.getValue(net.minecraft.world.level.block.DoorBlock.HALF)
                    == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER
                    ? pos.above() : pos.below();
            BlockState otherState = structure.stateAt(otherPos);
            // Only a partner cell holding the same door block is flipped. A missing part gives
            // null, and then only the clicked half changes.
            if (otherState != null && otherState.is(state.getBlock())) {
                // immutable guards the map key against a mutable position being changed later.
                changes.put(otherPos.immutable(), otherState.setValue(
                        net.minecraft.world.level.block.state.properties.BlockStateProperties.OPEN, open));
            }
            // Doors take their sounds from their own type. Trapdoors and gates below use fixed
            // sounds.
            sound = open ? door.type().doorOpen() : door.type().doorClose();
        } else if (state.getBlock() instanceof net.minecraft.world.level.block.TrapDoorBlock) {
            // Every trapdoor reaching here uses the wooden sounds, since opensByHand keeps iron
            // trapdoors out.
            sound = open
                    ? net.minecraft.sounds.SoundEvents.WOODEN_TRAPDOOR_OPEN
                    : net.minecraft.sounds.SoundEvents.WOODEN_TRAPDOOR_CLOSE;
        } else {
            sound = open
                    ? net.minecraft.sounds.SoundEvents.FENCE_GATE_OPEN
                    : net.minecraft.sounds.SoundEvents.FENCE_GATE_CLOSE;
        }
        // The blocks change first, and then the sound and game event follow at the block's world
        // centre.
        ship.changeBlocks(changes);
        // A null player means the sound is not left out for anyone, the user included. The pitch
        // falls between 0.9 and 1.0.
        ship.level().playSound(null, at.x, at.y, at.z, sound, net.minecraft.sounds.SoundSource.BLOCKS,
                1.0F, ship.level().getRandom().nextFloat() * 0.1F + 0.9F);
        ship.level().gameEvent(player,
                open ? net.minecraft.world.level.gameevent.GameEvent.BLOCK_OPEN
                        : net.minecraft.world.level.gameevent.GameEvent.BLOCK_CLOSE,
                at);
    }

    /** Lowers or raises a gangplank. A cell it swings into must be free on the ship and
     *  replaceable in the world; otherwise the player is told there is no room. */
    private void swingGangplank(ShipStructure structure, BlockPos pos, BlockState state, Player player, Vec3 at) {
        // The predicate decides, cell by cell, whether the plank may swing into a cell. The cell
        // must have no part on the ship, and the world block at that cell's current world position
        // must be replaceable.
        Map<BlockPos, BlockState> changes = GangplankBlock.swung(state, pos, cell -> {
            if (structure.partAt(cell) != null) return false;
            BlockPos world = BlockPos.containing(ship.pose().toWorld(structure, Vec3.atCenterOf(cell)));
            return ship.level().getBlockState(world).canBeReplaced();
        });
        // Null from swung means some cell was refused. Nothing changes, and the player gets an
        // overlay message.
        if (changes == null) {
            player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable("zenderio.gangplank.no_room"));
            return;
        }
        // Worked out from the state before the change: a plank that is not lowered now becomes
        // lowered.
        boolean lowered = !state.getValue(GangplankBlock.LOWERED);
        // The swung cells go through ShipBuilding.withConnections before they are applied, and the
        // result of that is what changes aboard.
        ship.changeBlocks(ShipBuilding.withConnections(structure, changes, ship));
        GangplankBlock.playSound(ship.level(), at.x, at.y, at.z, lowered);
        ship.level().gameEvent(player,
                lowered ? net.minecraft.world.level.gameevent.GameEvent.BLOCK_OPEN
                        : net.minecraft.world.level.gameevent.GameEvent.BLOCK_CLOSE,
                at);
    }

    /** The block entity at a position in the ship's grid, created on first request and kept
     *  from then on; null for a block that has none. */
    public @Nullable BlockEntity blockEntity(BlockPos pos) {
        // A cached entity is returned as is, so every caller shares the same instance and its
        // contents.
        BlockEntity existing = live.get(pos);
        if (existing != null) return existing;
        // Created from the structure's part, loading the data saved with it.
        ShipStructure structure = ship.structure();
        // No structure, or no part at the position, gives null without caching anything, so a
        // later request tries again.
        ShipStructure.Part part = structure == null ? null : structure.partAt(pos);
        if (part == null || !(part.state().getBlock() instanceof EntityBlock entityBlock)) return null;
        // Built with an immutable copy of the position, so a mutable key passed by a caller cannot
        // alter it afterwards.
        BlockEntity created = entityBlock.newBlockEntity(pos.immutable(), part.state());
        if (created == null) return null;
        // Saved data for the part, if any, is loaded into the new entity. Any problems in reading
        // it are discarded rather than reported.
        part.blockEntity().ifPresent(tag -> created.loadWithComponents(
                net.minecraft.world.level.storage.TagValueInput.create(
                        net.minecraft.util.ProblemReporter.DISCARDING,
                        ship.level().registryAccess(),
                        tag)));
        live.put(pos.immutable(), created);
        if (created instanceof net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity kindled) {
            // A snapshot of the furnace's input slot, taken at creation. This gives startAfresh a
            // starting value to compare against, so the first tick does not reset the timer.
            cooking.put(pos.immutable(), kindled.getItem(0).copy());
        }
        return created;
    }

    /** Forgets the block entity at a position, returning it (created first if needed). */
    @Nullable BlockEntity remove(BlockPos pos) {
        // Calls blockEntity first, so a cell whose entity was never opened still hands back an
        // entity loaded from its saved data.
        BlockEntity entity = blockEntity(pos);
        // The cooking snapshot is dropped along with the entity, so a new entity at this position
        // starts from a fresh snapshot.
        live.remove(pos);
        cooking.remove(pos);
        return entity;
    }

    /** Forgets all block entities; they are created afresh on the next request. */
    void clear() {
        // The furnace list and its structure stay cached. Entities are rebuilt from the
        // structure's parts on their next request.
        live.clear();
        cooking.clear();
    }

    /** The data of every live block entity, keyed by its position in the ship's grid. */
    Map<BlockPos, CompoundTag> save() {
        Map<BlockPos, CompoundTag> saved = new HashMap<>();
        // Only entities created so far are saved; cells whose entity was never requested are
        // absent from the map.
        live.forEach((pos, entity) -> saved.put(pos, entity.saveWithoutMetadata(ship.level().registryAccess())));
        return saved;
    }

    /**
     * A player using the block at a position in the ship's grid.
     *
     * @return {@link InteractionResult#PASS} if nothing usable is there, otherwise the result of using it
     */
    public InteractionResult use(net.minecraft.server.level.ServerPlayer player, InteractionHand hand, BlockPos pos) {
        ShipStructure structure = ship.structure();
        ShipStructure.Part part = structure == null ? null : structure.partAt(pos);
        ItemStack held = player.getItemInHand(hand);
        // isUsable runs first, so the held-item rules for cannons and tie points apply before any
        // branch below.
        if (part == null || !isUsable(part.state(), held)) return InteractionResult.PASS;
        BlockState state = part.state();
        // The block's centre in world space at this moment, used for sounds, game events and
        // cannon feedback.
        Vec3 at = ship.pose().toWorld(structure, Vec3.atCenterOf(pos));
        // The cast relies on use running on the server, which the ServerPlayer parameter implies.
        net.minecraft.server.level.ServerLevel level = (net.minecraft.server.level.ServerLevel) ship.level();

        // The helm comes before anything else.
        if (state.is(ModShips.HELM)) return ship.takeTheHelm(player) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        // Coming ahead of the door and other checks, this sends a tie point held with rigging to
        // Rigging, whatever else the block is.
        if (Rigging.isTiePoint(state) && Rigging.isRiggingItem(held)) return Rigging.useAboard(player, hand, ship, pos);
        if (opensByHand(state)) {
            openOrShut(structure, pos, state, player, at);
            return InteractionResult.SUCCESS;
        }
        if (state.getBlock() instanceof BellBlock) {
            ShipBell.ring(ship, pos, player);
            return InteractionResult.SUCCESS;
        }
        if (state.getBlock() instanceof GangplankBlock) {
            swingGangplank(structure, pos, state, player, at);
            return InteractionResult.SUCCESS;
        }
        if (state.getBlock() instanceof net.minecraft.world.level.block.AbstractBedBlock) {
            ShipBeds.sleepIn(ship, player, pos, state);
            return InteractionResult.SUCCESS;
        }
        // Workbenches keep no contents aboard, so they open before any block entity is created.
        Workstation workstation = workstation(state);
        if (workstation != null) {
            openWorkstation(workstation, player, pos.immutable(), state);
            return InteractionResult.SUCCESS;
        }

        // Created here on demand if this is the first time the cell is used.
        BlockEntity entity = blockEntity(pos);

        // A furnace opens its own kind of menu, showing its progress.
        if (entity instanceof net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity
                && entity instanceof Container furnaceContainer) {
            // The furnace is wrapped for the ship in the same way as other containers, with an
            // extra false argument.
            ShipContainer onShip = new ShipContainer(ship, pos.immutable(), furnaceContainer, false);
            // The furnace's progress data, reached through the accessor mixin, is passed to the
            // menu so it can show burn and cook progress.
            net.minecraft.world.inventory.ContainerData progress =
                    ((com.zenderio.mixin.AbstractFurnaceBlockEntityAccessor) entity).zenderio$dataAccess();
            MenuFactory factory = furnaceMenu((net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity) entity, progress);
            player.openMenu(new SimpleMenuProvider(
                    (id, inventory, p) -> factory.create(id, inventory, onShip),
                    ((net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity) entity).getDisplayName()
            ));
        } else if (state.getBlock() instanceof com.zenderio.cannon.CannonBlock && entity instanceof com.zenderio.cannon.CannonBlockEntity cannon) {
            if (held.isEmpty()) {
                // cycle steps ELEVATION to its next value and wraps from the last value back to
                // the first, so repeated empty-hand clicks go round every angle.
                BlockState raised = state.cycle(com.zenderio.cannon.CannonBlock.ELEVATION);
                replaceBlock(pos, raised);
                com.zenderio.cannon.CannonBlock.reportElevation(level, player, raised, cannon, at);
            } else {
                // The supplier lets CannonBlock fire through fireCannon, which aims from the
                // ship's pose, only when using the item calls for a shot.
                com.zenderio.cannon.CannonBlock.useWithItem(level, cannon, held, player, hand, at, () -> fireCannon(level, cannon, pos, player));
            }
        } else if (entity instanceof Container container) {
            // Chosen by slot count. A size without a menu gives PASS, even after isUsable has let
            // the block through.
            MenuFactory factory = menuFor(container.getContainerSize());
            if (factory == null) return InteractionResult.PASS;
            ShipContainer onShip = new ShipContainer(ship, pos.immutable(), container);
            // A named entity's display name becomes the window title; otherwise the block's own
            // name is used.
            Component title = entity instanceof Nameable nameable ? nameable.getDisplayName() : state.getBlock().getName();
            MenuProvider provider = new SimpleMenuProvider((id, inventory, p) -> factory.create(id, inventory, onShip), title);
            player.openMenu(provider);
        } else return InteractionResult.PASS;
        // Every branch that opened a menu or used a cannon ends here.
        return InteractionResult.SUCCESS;
    }

    /** The menu matching the kind of furnace. */
    private static MenuFactory furnaceMenu(
            net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity entity,
            net.minecraft.world.inventory.ContainerData progress
    ) {
        // Smokers and blast furnaces are picked out first; the plain furnace menu covers every
        // other furnace entity.
        if (entity instanceof net.minecraft.world.level.block.entity.SmokerBlockEntity) {
            return (id, inventory, container) -> new net.minecraft.world.inventory.SmokerMenu(id, inventory, container, progress);
        }
        if (entity instanceof net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity) {
            return (id, inventory, container) -> new net.minecraft.world.inventory.BlastFurnaceMenu(id, inventory, container, progress);
        }
        return (id, inventory, container) -> new net.minecraft.world.inventory.FurnaceMenu(id, inventory, container, progress);
    }

    /** Ticks the furnaces aboard and drops the rope of rigging lines left adrift, re-reading
     *  the hull only when the structure changes. */
    void tick(ServerLevel level) {
        // With no structure there is nothing to tick, and the cached lists stay as they were.
        ShipStructure structure = ship.structure();
        if (structure == null) return;
        // This compares object identity: a new structure object triggers a rescan, while the same
        // object is taken as unchanged.
        if (structure != furnacesIn) {
            furnacesIn = structure;
            furnaces = structure.parts().stream()
                    .filter(part -> part.state().getBlock() instanceof AbstractFurnaceBlock)
                    .map(ShipStructure.Part::pos)
                    .toList();
        }
        if (structure != riggingCheckedIn) {
            riggingCheckedIn = structure;
            checkRigging(level, structure);
        }
        // Each position comes from the cached list, so the cost does not depend on the size of the
        // hull.
        for (BlockPos pos : furnaces) {
            ShipStructure.Part part = ship.structure().partAt(pos);
            // blockEntity creates a furnace's entity the first time it is ticked, so furnaces keep
            // cooking even if no one has opened them.
            if (part != null && blockEntity(pos) instanceof AbstractFurnaceBlockEntity furnace) {
                // The reset check runs before serverTick, so a changed input starts this tick from
                // a zero timer.
                startAfresh(level, pos, furnace);
                // tending is non-null only for the length of serverTick, and finally clears it
                // even if that call throws. Code reached from that tick can therefore read
                // tending() to find which ship's furnace is cooking.
                tending = this;
                try {
                    // The position passed is the furnace's cell in the ship's grid, not a world
                    // position.
                    AbstractFurnaceBlockEntity.serverTick(level, pos, part.state(), furnace);
                } finally {
                    tending = null;
                }
            }
        }
    }

    /** Restarts a furnace's cooking timer when its input was emptied or changed since the last tick. */
    private void startAfresh(ServerLevel level, BlockPos pos, AbstractFurnaceBlockEntity furnace) {
        ItemStack now = furnace.getItem(0);
        // put returns the earlier snapshot and stores the new one in one step. Before is null only
        // when no snapshot existed, and then nothing is reset.
        ItemStack before = cooking.put(pos, now.copy());
        // Count is not compared. Seven raw iron after eight raw iron keeps the timer, but raw gold
        // after raw iron, or an empty slot, recomputes the total cook time for the level and sets
        // the timer to 0.
        if (before != null && (now.isEmpty() || !ItemStack.isSameItemSameComponents(before, now))) {
            AbstractFurnaceBlockEntityAccessor access = (AbstractFurnaceBlockEntityAccessor) furnace;
            access.zenderio$setCookingTotalTime(AbstractFurnaceBlockEntityAccessor.zenderio$totalCookTime(level, furnace));
            access.zenderio$setCookingTimer(0);
        }
    }

    /** Removes rigging lines left adrift by the structure, dropping a rope at the middle of each. */
    private void checkRigging(ServerLevel level, ShipStructure structure) {
        // An empty list means every line still holds, and the rigging is left untouched.
        List<Rigging.Line> adrift = Rigging.adrift(structure);
        if (adrift.isEmpty()) return;
        List<Rigging.Line> kept = new ArrayList<>(structure.rigging());
        // removeAll matches by equals, so every line reported adrift comes out of the list given
        // to the ship.
        kept.removeAll(adrift);
        ship.setRigging(kept);
        for (Rigging.Line line : adrift) {
            Vec3 at = ship.pose().toWorld(structure, line.middle());
            // One rope drops per removed line, at the line's midpoint converted to world space
            // through the current pose.
            Containers.dropItemStack(level, at.x, at.y, at.z, new ItemStack(ModItems.ROPE));
        }
    }

    /** The fittings whose furnace is being ticked right now, or null. */
    public static @Nullable ShipFittings tending() {
        // Set and cleared only around the furnace tick in tick.
        return tending;
    }

    /** Replaces a block aboard, updating its live block entity's state too. */
    public void replaceBlock(BlockPos pos, BlockState state) {
        // A live entity's cached state is kept matching the new block. No entity is created if
        // none is live yet.
        ship.replaceBlock(pos, state);
        BlockEntity entity = live.get(pos);
        if (entity != null) {
            entity.setBlockState(state);
        }
    }

    /** A point in ship space, in world space. */
    public Vec3 toWorld(Vec3 shipSpace) {
        // Uses whatever structure and pose the ship has at the moment of the call.
        return ship.pose().toWorld(ship.structure(), shipSpace);
    }

    /** Fires a cannon aboard from its muzzle in world space, along its barrel turned with the
     *  ship, carrying the ship's velocity. */
    public com.zenderio.cannon.CannonBlockEntity.FireResult fireCannon(
            ServerLevel level,
            com.zenderio.cannon.CannonBlockEntity cannon,
            BlockPos pos,
            @Nullable Player shooter
    ) {
        // The cell's state supplies the cannon's facing and elevation, and those give the barrel's
        // direction.
        ShipStructure structure = ship.structure();
        BlockState state = structure.stateAt(pos);
        // The barrel's direction in ship space, from the cannon's facing and elevation.
        Vec3 barrel = com.zenderio.cannon.CannonBlockEntity.aimDirection(
                state.getValue(com.zenderio.cannon.CannonBlock.FACING),
                state.getValue(com.zenderio.cannon.CannonBlock.ELEVATION));
        // The muzzle sits 0.125 above the cell centre and 0.9 along the barrel. For a barrel of
        // (1,0,0) at cell (2,0,0), this gives (3.4, 0.625, 0.5) in ship space.
        Vec3 muzzle = Vec3.atCenterOf(pos).add(0, 0.125, 0)
                .add(barrel.scale(0.9));
        ShipPose pose = ship.pose();
        // The direction is only rotated by the ship's rotation. The muzzle point goes through the
        // full toWorld, which places it in the world as well.
        Vec3 direction = ShipPose.rotate(pose.rotation(structure), barrel);
        // A ship with no motion fires with zero carried velocity.
        Vec3 shipVelocity = ship.motion() == null ? Vec3.ZERO : ship.motion().velocity;
        return cannon.fireFrom(level, pose.toWorld(structure, muzzle), direction, shipVelocity, shooter, ship, pos);
    }

    /**
     * Maps a container's slot count to a menu: 5 gives a hopper menu, 9 a dispenser's 3×3 grid, 27
     * a three-row chest and 54 a six-row chest. Any other size, such as 1, gives null, and such a
     * block does not open.
     */
    private static @Nullable MenuFactory menuFor(int size) {
        return switch (size) {
            case 5 -> HopperMenu::new;
            case 9 -> DispenserMenu::new;
            case 27 -> ChestMenu::threeRows;
            case 54 -> ChestMenu::sixRows;
            default -> null;
        };
    }
}
