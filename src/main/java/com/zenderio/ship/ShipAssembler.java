/*
 * Turns blocks built in the world into a PirateShip (assemble) and a ship back into blocks
 * (disassemble, placeWreck). The frame is the one the rest of the ship code keeps: the helm is
 * ship cell (0, 0, 0), forward is the helm's FACING, and a fresh ship's pose has yaw 0 and sits at
 * the world point of her centre of mass, so ship cell c is world cell helm + c.
 *
 * Gathering: starting at the helm, a block joins the ship when it touches a joined block face to
 * face (or along the slope of slanted ratlines, RatlinesBlock.alongSlope), and both blocks join
 * toward each other (GangplankBlock.joinsShipToward: a lowered plank reaches only its other half
 * and its hinge, so a plank run out onto the quay does not pull the quay aboard). What stays
 * behind: air and water, the plants a hull cuts or crushes (PirateShip.CUT_BY_HULLS,
 * ShipEnvironment.CRUSHED_BY_SHIPS) and natural ground as Shore counts it (overworld substrate,
 * sand, base stone, gravel, snow), so the sea floor and the shore never join. Everything else
 * joins, so a hull built touching a pier takes the pier; more than MAX_BLOCKS means the gathering
 * has run into something that is not a ship, and the launch is refused.
 *
 * The hold (dryCells) is found in ship space alone: a cell is hold when water rising around the
 * hull would have to climb above that cell before it could get in, i.e. every open path from
 * outside the hull's box to the cell passes higher than the cell. An open boat's belly up to the
 * gunwale and the hatch of GhostShips.build are hold; the air over an open deck is not. Only hold
 * cells that are air in the world are dry; water already inside stays sea.
 *
 * Back into blocks, the ship's yaw is snapped to quarter turns about her centre of mass (pitch and
 * roll dropped): the helm's world cell is worked out once and every other cell is an exact integer
 * turn from it, so the hull cannot tear; block states turn by the same blockRotation.
 *
 * Lines ashore leave with Rigging.castOff before her blocks do (the knots are read from the
 * world) and come back with Rigging.moor after they return. The launching player takes the helm
 * before anyone else boards, since PirateShip.board makes the first player aboard captain.
 */
package com.zenderio.ship;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Launches hulls built in the world as ships, and turns ships back into blocks. */
public final class ShipAssembler {
    private ShipAssembler() {}

    /** Most blocks one ship may gather; past this the hull has run into the land or a building. */
    private static final int MAX_BLOCKS = 4096;
    /** How far, in blocks, land may lie from her hull and still count as near shore. */
    private static final int SHORE_REACH = 2;
    /**
     * Blocks come out of the world without drops, shape updates or neighbour reactions, so a door
     * half or a torch is not broken off by its neighbour leaving first.
     */
    private static final int QUIETLY = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_SUPPRESS_DROPS;

    /** How an assembly or disassembly went: an empty error means it was done. */
    public record Result(Optional<Component> error) {
        static final Result DONE = new Result(Optional.empty());

        static Result refused(String key, Object... args) {
            return new Result(Optional.of(Component.translatable(key, args)));
        }
    }

    /**
     * Launches the hull joined to the helm at {@code helm}: her blocks leave the world, the ship
     * takes them with her lines, {@code player} takes the helm and other players on deck board.
     */
    public static Result assemble(ServerLevel level, BlockPos helm, ServerPlayer player) {
        // Asked first, as nobody else could steer her; mayCaptain has told the player why, so no
        // second reason comes back.
        if (!PirateShip.mayCaptain(player)) return Result.DONE;
        Map<BlockPos, BlockState> joined = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        joined.put(helm, level.getBlockState(helm));
        queue.add(helm);
        while (!queue.isEmpty()) {
            BlockPos at = queue.poll();
            if (!mayAlter(level, player, at)) return Result.refused("zenderio.ship.not_permitted");
            for (BlockPos next : neighbours(level, at, joined.get(at))) {
                if (joined.containsKey(next)) continue;
                BlockState state = level.getBlockState(next);
                if (staysBehind(state) || !joins(joined.get(at), at, state, next)) continue;
                if (joined.size() >= MAX_BLOCKS) return Result.refused("zenderio.ship.too_big", MAX_BLOCKS);
                joined.put(next, state);
                queue.add(next);
            }
        }

        // Ship space is world space moved so the helm is the origin.
        List<ShipStructure.Part> parts = new ArrayList<>();
        BlockPos min = helm, max = helm;
        for (Map.Entry<BlockPos, BlockState> entry : joined.entrySet()) {
            BlockPos pos = entry.getKey();
            min = BlockPos.min(min, pos);
            max = BlockPos.max(max, pos);
            BlockEntity entity = level.getBlockEntity(pos);
            Optional<CompoundTag> saved = entity == null ? Optional.empty()
                    : Optional.of(entity.saveWithoutMetadata(level.registryAccess()));
            parts.add(new ShipStructure.Part(pos.subtract(helm), dry(entry.getValue()), saved));
        }
        Set<BlockPos> dryCells = new HashSet<>();
        for (BlockPos cell : hold(parts)) {
            if (level.getBlockState(cell.offset(helm)).isAir()) dryCells.add(cell);
        }
        // Lines are read while their knots are still in the world.
        Rigging.CastOff lines = Rigging.castOff(level, joined.keySet(), min, max, pos -> pos.subtract(helm));
        for (BlockPos pos : joined.keySet()) {
            // The block entity goes first, so a chest leaves with its contents instead of
            // spilling them; a waterlogged block leaves its water behind.
            level.removeBlockEntity(pos);
            level.setBlock(pos, joined.get(pos).getFluidState().createLegacyBlock(), QUIETLY);
        }

        Direction forward = joined.get(helm).getValue(HelmBlock.FACING);
        ShipStructure structure = new ShipStructure(parts, dryCells, forward, lines.rigging());
        Vec3 origin = Vec3.atLowerCornerOf(helm);
        PirateShip ship = new PirateShip(level, structure, new ShipPose(origin.add(structure.centerOfMass()), 0, 0, 0));
        ship.setMoorings(lines.moorings());
        level.addFreshEntity(ship);
        ship.takeTheHelm(player);
        for (ServerPlayer other : level.players()) {
            // Anyone whose feet are on (or in) one of her blocks sails with her.
            BlockPos under = BlockPos.containing(other.getX(), other.getY() - 0.01, other.getZ());
            if (other != player && !other.isPassenger() && joined.containsKey(under)) {
                ship.board(other, other.position().subtract(origin));
            }
        }
        return Result.DONE;
    }

    /**
     * Empty when the ship can turn back into blocks where she lies: every cell she would fill is
     * free, and {@code player} (if any) may alter it. Otherwise the reason.
     */
    public static Optional<Component> checkDisassembly(ServerLevel level, PirateShip ship, @Nullable ServerPlayer player) {
        ShipStructure structure = ship.structure();
        if (structure == null) return Optional.of(Component.translatable("zenderio.ship.no_room_ashore"));
        Landing landing = new Landing(ship);
        for (ShipStructure.Part part : structure.parts()) {
            BlockPos cell = landing.cell(part.pos());
            if (!isFree(level, cell)) return Optional.of(Component.translatable("zenderio.ship.no_room_ashore"));
            if (player != null && !mayAlter(level, player, cell)) {
                return Optional.of(Component.translatable("zenderio.ship.not_permitted"));
            }
        }
        return Optional.empty();
    }

    /**
     * Turns the ship back into blocks where she lies, turned to the nearest quarter of her
     * heading, with her block entities' contents, her rigging and moorings given back ashore and
     * her hold pumped dry. The entity itself is left for the caller to retire.
     */
    public static Result disassemble(ServerLevel level, PirateShip ship) {
        var blocked = checkDisassembly(level, ship, null);
        if (blocked.isPresent()) return new Result(blocked);
        Landing landing = place(level, ship, false);
        for (BlockPos cell : ship.structure().dryCells()) {
            // Sea that stood where her hold now is would drown it; anything solid there stays.
            BlockPos at = landing.cell(cell);
            if (level.getBlockState(at).liquid()) level.setBlock(at, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        for (ShipMoorings.Line line : ship.moorings()) {
            Rigging.addAshore(level, Rigging.Line.of(landing.cell(line.aboard()), line.ashore()));
        }
        return Result.DONE;
    }

    /** Where a rider seated at {@code seat} (ship space) stands once {@link #disassemble} is done. */
    public static Vec3 anchoredPosition(PirateShip ship, Vec3 seat) {
        return new Landing(ship).point(seat);
    }

    /**
     * Whether land lies within {@link #SHORE_REACH} blocks of her hull: a solid world block at the
     * waterline, one below or one above it. A ship with no sea under her is aground, so near shore.
     */
    public static boolean isNearShore(ServerLevel level, PirateShip ship) {
        ShipStructure structure = ship.structure();
        if (structure == null) return false;
        ShipPose pose = ship.pose();
        double sea = ShipCollision.seaSurfaceBelow(level, pose.toWorld(structure, Vec3.atCenterOf(BlockPos.ZERO)));
        if (Double.isNaN(sea)) return true;
        // The top water cell: a sea surface at 62.9 is the water in row 62.
        int waterline = (int) Math.floor(sea - 1e-3);
        ShipEnvironment world = ShipEnvironment.of(level);
        Set<BlockPos> columns = new HashSet<>();
        for (ShipStructure.Part part : structure.parts()) {
            BlockPos at = BlockPos.containing(pose.toWorld(structure, Vec3.atCenterOf(part.pos())));
            columns.add(new BlockPos(at.getX(), 0, at.getZ()));
        }
        Set<BlockPos> looked = new HashSet<>();
        for (BlockPos column : columns) {
            for (int dx = -SHORE_REACH; dx <= SHORE_REACH; dx++) {
                for (int dz = -SHORE_REACH; dz <= SHORE_REACH; dz++) {
                    if (!looked.add(column.offset(dx, 0, dz))) continue;
                    for (int y = waterline - 1; y <= waterline + 1; y++) {
                        if (world.isSolid(column.getX() + dx, y, column.getZ() + dz)) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Writes a sunk ship into the world as blocks where she lies, contents kept. Cells taken by
     * something solid (the sea floor she settled into) lose their block; blocks landing in water
     * are waterlogged where they can be, and the hold is left to the sea.
     */
    public static void placeWreck(ServerLevel level, PirateShip ship) {
        if (ship.structure() != null) place(level, ship, true);
    }

    /** The player's right to change the block at {@code pos}: building at all, and here. */
    public static boolean mayAlter(ServerLevel level, ServerPlayer player, BlockPos pos) {
        return player.mayBuild() && level.mayInteract(player, pos);
    }

    /** The yaw, in radians, snapped to whole quarter turns, 0 to 3. */
    public static int quarterTurns(float yaw) {
        return Math.floorMod(Math.round(yaw / Mth.HALF_PI), 4);
    }

    /**
     * The block rotation of that many quarter turns of yaw. ShipPose turns with JOML's rotateY, so
     * a yaw of +pi/2 takes east to north: one quarter turn is COUNTERCLOCKWISE_90.
     */
    public static Rotation blockRotation(int quarterTurns) {
        return switch (Math.floorMod(quarterTurns, 4)) {
            case 1 -> Rotation.COUNTERCLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.CLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /**
     * Where a ship's cells land in the world through the snapped turn: {@code helm} is the world
     * cell of ship cell (0, 0, 0), found by turning her helm's centre about her centre of mass.
     */
    private record Landing(BlockPos helm, int turns) {
        Landing(PirateShip ship) {
            this(helmCell(ship), quarterTurns(ship.pose().yaw()));
        }

        private static BlockPos helmCell(PirateShip ship) {
            ShipStructure structure = ship.structure();
            Vec3 fromCentre = new Vec3(0.5, 0.5, 0.5).subtract(structure.centerOfMass());
            return BlockPos.containing(ship.position().add(turn(fromCentre, quarterTurns(ship.pose().yaw()))));
        }

        /** A ship-space point; a cell's centre lands on its world cell's centre. */
        Vec3 point(Vec3 local) {
            return Vec3.atCenterOf(helm).add(turn(local.subtract(0.5, 0.5, 0.5), turns));
        }

        BlockPos cell(BlockPos local) {
            // All values are whole or halves, so the flooring is exact.
            return BlockPos.containing(point(Vec3.atCenterOf(local)));
        }
    }

    /** Turns {@code v} about the y axis by quarter turns, exactly as rotateY does. */
    private static Vec3 turn(Vec3 v, int quarterTurns) {
        return switch (Math.floorMod(quarterTurns, 4)) {
            // rotateY(pi/2) maps (x, z) to (z, -x): east (1, 0) goes to north (0, -1).
            case 1 -> new Vec3(v.z, v.y, -v.x);
            case 2 -> new Vec3(-v.x, v.y, -v.z);
            case 3 -> new Vec3(-v.z, v.y, v.x);
            default -> v;
        };
    }

    /** Places every part at its landing cell, turned, with its block entity's data; gives the
     *  rigging back ashore. Cells that are not free are skipped. */
    private static Landing place(ServerLevel level, PirateShip ship, boolean wreck) {
        ShipStructure structure = ship.structureWithContents();
        Landing landing = new Landing(ship);
        Rotation rotation = blockRotation(landing.turns());
        List<ShipStructure.Part> parts = new ArrayList<>(structure.parts());
        // Bottom up, as ShipPlans lays out plans, so what hangs on a block finds it there.
        parts.sort(Comparator.comparingInt(part -> part.pos().getY()));
        for (ShipStructure.Part part : parts) {
            BlockPos at = landing.cell(part.pos());
            if (!isFree(level, at)) continue;
            BlockState state = part.state().rotate(rotation);
            if (wreck && state.hasProperty(BlockStateProperties.WATERLOGGED)) {
                state = state.setValue(BlockStateProperties.WATERLOGGED, level.getFluidState(at).is(FluidTags.WATER));
            }
            ShipPlans.put(level, new ShipPlans.Placed(at, state, part.blockEntity().orElse(null)));
        }
        Rigging.moor(level, structure.rigging(), landing::cell);
        return landing;
    }

    /** A cell a returning block may take: nothing there but what is replaced anyway. */
    private static boolean isFree(ServerLevel level, BlockPos pos) {
        if (level.isOutsideBuildHeight(pos.getY())) return false;
        BlockState state = level.getBlockState(pos);
        return state.canBeReplaced() || state.is(PirateShip.CUT_BY_HULLS) || state.is(ShipEnvironment.CRUSHED_BY_SHIPS);
    }

    /** The ship sails in air: a part keeps no water. */
    private static BlockState dry(BlockState state) {
        return state.hasProperty(BlockStateProperties.WATERLOGGED)
                ? state.setValue(BlockStateProperties.WATERLOGGED, false) : state;
    }

    /** Air, water, plants a hull cuts or crushes, and natural ground (as Shore counts it). */
    private static boolean staysBehind(BlockState state) {
        return state.isAir() || state.liquid()
                || state.is(PirateShip.CUT_BY_HULLS) || state.is(ShipEnvironment.CRUSHED_BY_SHIPS)
                || state.is(BlockTags.SUBSTRATE_OVERWORLD) || state.is(BlockTags.SAND)
                || state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(Blocks.GRAVEL) || state.is(BlockTags.SNOW);
    }

    /** The six face neighbours, then, for slanted ratlines, the cells up and down their slope,
     *  and any slanted ratlines whose slope ends here. */
    private static List<BlockPos> neighbours(ServerLevel level, BlockPos pos, BlockState state) {
        List<BlockPos> around = new ArrayList<>();
        for (Direction direction : Direction.values()) around.add(pos.relative(direction));
        if (RatlinesBlock.isSlanted(state)) around.addAll(RatlinesBlock.alongSlope(pos, state));
        for (Direction side : Direction.Plane.HORIZONTAL) {
            for (BlockPos diagonal : List.of(pos.relative(side).above(), pos.relative(side).below())) {
                BlockState there = level.getBlockState(diagonal);
                if (RatlinesBlock.isSlanted(there) && RatlinesBlock.alongSlope(diagonal, there).contains(pos)) around.add(diagonal);
            }
        }
        return around;
    }

    /** Face neighbours join when each joins toward the other; slope neighbours always do. */
    private static boolean joins(BlockState from, BlockPos fromPos, BlockState to, BlockPos toPos) {
        for (Direction direction : Direction.values()) {
            if (fromPos.relative(direction).equals(toPos)) {
                return GangplankBlock.joinsShipToward(from, direction)
                        && GangplankBlock.joinsShipToward(to, direction.getOpposite());
            }
        }
        return true;
    }

    /**
     * The hull's hold, in ship space: cells with no part that water rising outside the hull
     * would only reach after climbing above them. Worked out as a flood from outside the hull's
     * box that always spreads from the lowest level it has reached so far; the level water must
     * reach to enter a cell is the highest row on its lowest path in.
     */
    private static Set<BlockPos> hold(List<ShipStructure.Part> parts) {
        Set<BlockPos> solid = new HashSet<>();
        BlockPos min = parts.getFirst().pos(), max = min;
        for (ShipStructure.Part part : parts) {
            solid.add(part.pos());
            min = BlockPos.min(min, part.pos());
            max = BlockPos.max(max, part.pos());
        }
        BoundingBox hull = BoundingBox.fromCorners(min, max), around = hull.inflatedBy(1);
        Map<BlockPos, Integer> spill = new HashMap<>();
        PriorityQueue<BlockPos> queue = new PriorityQueue<>(Comparator.comparingInt(spill::get));
        // The ring just outside the hull's box is open sea at every height.
        for (BlockPos pos : BlockPos.betweenClosed(around.minX(), around.minY(), around.minZ(), around.maxX(), around.maxY(), around.maxZ())) {
            if (hull.isInside(pos)) continue;
            spill.put(pos.immutable(), pos.getY());
            queue.add(pos.immutable());
        }
        Set<BlockPos> hold = new HashSet<>();
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            int level = spill.get(pos);
            if (level > pos.getY()) hold.add(pos);
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                // Cells are taken lowest level first, so the first level a cell gets is its lowest.
                if (spill.containsKey(next) || solid.contains(next) || !around.isInside(next)) continue;
                spill.put(next, Math.max(level, next.getY()));
                queue.add(next);
            }
        }
        return hold;
    }
}
