/*
 * Keeps each village's drydock as a record in a map attached to the server level, keyed by village
 * id and saved with the world through codecs. site() scans shore spots nearest the middle of a
 * bounding box for an edge facing water, with water further out and a footprint that is mostly
 * open water. build() then dredges, floods and furnishes the berth, saves the record and spawns a
 * shipwright. Every position goes through the grid of at() and where(), measured from the root in
 * seaward and rightward steps, so all methods share one frame. Saving replaces the whole map, one
 * dock per village.
 */
package com.zenderio.shipyard;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.zenderio.Yarr;
import com.zenderio.ship.ShipPlans;
import com.zenderio.village.Shore;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A village's drydock: a wooden platform reaching out over the water around a
 * dredged berth, with a shipwright table and a double chest at its shore end.
 */
public record Drydock(
        long village,
        BlockPos root,   // shore end, out over the water, at the water surface
        Direction seaward,
        int surface,     // height of the deck
        BlockPos store,  // one half of the double chest; the other half sits beside it
        BlockPos table,  // the shipwright table
        Optional<Commission> commission) {

    /** Half the berth's width on either side of its middle line. */
    public static final int HALF_WIDTH = 5;
    /**
     * Full berth width counting the middle line: 5 + 5 + 1 = 11.
     */
    public static final int WIDTH = HALF_WIDTH * 2 + 1;
    /** How far out the berth reaches. */
    public static final int LENGTH = 30;
    /** How deep the berth reaches below the surface. */
    public static final int DEPTH = 7;
    /** Share of the footprint that must be open water. */
    private static final double OPEN_WATER = 0.8;

    /**
     * The order being built: the plan, the buyer, how many blocks are placed so far
     * and which materials were used up.
     */
    public record Commission(String plan, UUID buyer, boolean paidInFull, int placed,
                             Map<String, Integer> consumed) {
        /**
         * paid_in_full may be absent from saved data and then reads as false; every other field is
         * required, so a record missing one fails to decode.
         */
        static final Codec<Commission> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("plan").forGetter(Commission::plan),
                UUIDUtil.CODEC.fieldOf("buyer").forGetter(Commission::buyer),
                Codec.BOOL.optionalFieldOf("paid_in_full", false).forGetter(Commission::paidInFull),
                Codec.INT.fieldOf("placed").forGetter(Commission::placed),
                Codec.unboundedMap(Codec.STRING, Codec.INT).fieldOf("consumed").forGetter(Commission::consumed)
        ).apply(i, Commission::new));

        /** A copy with new progress and an immutable copy of the used materials. */
        Commission withProgress(int placed, Map<String, Integer> consumed) {
            // Map.copyOf throws on null keys or values and returns a map that rejects changes, so
            // later edits to the caller's map cannot alter stored progress.
            return new Commission(plan, buyer, paidInFull, placed, Map.copyOf(consumed));
        }
    }

    /**
     * A dock without an order writes no commission field, and a missing field reads back as an
     * empty Optional.
     */
    static final Codec<Drydock> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.fieldOf("village").forGetter(Drydock::village),
            BlockPos.CODEC.fieldOf("root").forGetter(Drydock::root),
            Direction.CODEC.fieldOf("seaward").forGetter(Drydock::seaward),
            Codec.INT.fieldOf("surface").forGetter(Drydock::surface),
            BlockPos.CODEC.fieldOf("store").forGetter(Drydock::store),
            BlockPos.CODEC.fieldOf("table").forGetter(Drydock::table),
            Commission.CODEC.optionalFieldOf("commission").forGetter(Drydock::commission)
    ).apply(i, Drydock::new));

    /**
     * The village ids are written through a string codec as decimal text and parsed back with
     * Long.parseLong, so a key that is not a number fails to decode.
     */
    private static final Codec<Map<Long, Drydock>> ALL_CODEC =
            Codec.unboundedMap(Codec.STRING.xmap(Long::parseLong, String::valueOf), CODEC);
    /**
     * Persistent, so the map is written with the level and restored when it loads; one map holds
     * the docks of all villages in that level.
     */
    public static final AttachmentType<Map<Long, Drydock>> DRYDOCKS = AttachmentRegistry.create(
            Yarr.id("drydocks"),
            builder -> builder.persistent(ALL_CODEC)
    );

    /**
     * Calling this initialises the class and so creates the attachment type above; the debug line
     * only records its id.
     */
    static void register() {
        Yarr.LOGGER.debug("Drydocks saved as {}", DRYDOCKS.identifier());
    }

    /** The same dock with another order, or with none. */
    public Drydock withCommission(@Nullable Commission next) {
        // Every other field is carried over; passing null clears the order.
        return new Drydock(village, root, seaward, surface, store, table, Optional.ofNullable(next));
    }

    public static Map<Long, Drydock> all(ServerLevel level) {
        // Returns an immutable empty map when nothing is attached yet, which is why save copies
        // before changing it.
        return level.getAttachedOrElse(DRYDOCKS, Map.of());
    }

    public static void save(ServerLevel level, Drydock drydock) {
        // Copies first, since the map from all() may be the immutable empty default, then sets the
        // whole map back; a second save for the same village replaces the earlier record.
        Map<Long, Drydock> all = new HashMap<>(all(level));
        all.put(drydock.village(), drydock);
        level.setAttached(DRYDOCKS, all);
    }

    /** The nearest drydock within reach of a spot. */
    public static Optional<Drydock> near(ServerLevel level, BlockPos pos, double reach) {
        // Squared distances avoid square roots; the test is strict, so a root exactly at reach is
        // not found, and among several in reach the closest root wins.
        return all(level).values().stream()
                .filter(drydock -> drydock.root().distSqr(pos) < reach * reach)
                .min(Comparator.comparingDouble(drydock -> drydock.root().distSqr(pos)));
    }

    /** Right of the platform as it faces the water -- measured along its width. */
    private Direction across() {
        // For seaward NORTH this is EAST, so positive across steps go east.
        return seaward.getClockWise();
    }

    /**
     * A block on the dock's grid: {@code out} steps seaward from the root (negative
     * towards the shore), {@code across} steps to the right, at the absolute height
     * {@code height}.
     */
    public BlockPos at(int out, int across, int height) {
        // Steps are taken in the horizontal plane only, then the root's height is replaced by the
        // absolute height. Example: root (0,63,0), seaward NORTH, at(3,-2,60) moves z to -3 and x
        // to -2, giving (-2,60,-3).
        BlockPos flat = root.relative(seaward, out).relative(across(), across);
        return new BlockPos(flat.getX(), height, flat.getZ());
    }

    /** The middle of the berth at the water surface. */
    public BlockPos berthMiddle() {
        // Fifteen blocks out along the middle line, at deck height.
        return at(LENGTH / 2, 0, surface);
    }

    /** A spot on the grid as {seaward, across} steps from the shore end. */
    public int[] where(BlockPos pos) {
        // Height is ignored; the offset from the root is projected onto the seaward and right-hand
        // unit steps, undoing at(). Example: root (0,63,0), seaward NORTH, pos (-2,60,-3): dx -2,
        // dz -3, out = -3 × -1 = 3, across = -2 × 1 = -2, giving {3, -2}.
        int dx = pos.getX() - root.getX();
        int dz = pos.getZ() - root.getZ();
        int out = dx * seaward.getStepX() + dz * seaward.getStepZ();
        int across = dx * across().getStepX() + dz * across().getStepZ();
        return new int[]{out, across};
    }

    /**
     * Will the dock take this hull?
     *
     * The hull must be at most {@link #LENGTH} less two long, at most {@link #WIDTH}
     * wide, and its draft must leave a block of water below it within {@link #DEPTH}.
     */
    public static boolean fits(CompoundTag plan) {
        // Length and beam follow the bow's axis: a bow along Z means the hull's length is its Z
        // size, otherwise its X size.
        Vec3i size = ShipPlans.size(plan);
        boolean alongZ = ShipPlans.bow(plan).getAxis() == Direction.Axis.Z;
        int length = alongZ ? size.getZ() : size.getX();
        int beam = alongZ ? size.getX() : size.getZ();
        // With LENGTH 30, WIDTH 11 and DEPTH 7 a hull passes at up to 28 long, 11 wide and a draft
        // of 6. Example: a 20 long, 9 wide hull of draft 6 fits; draft 7 gives 8 > 7 and does not.
        return length <= LENGTH - 2 && beam <= WIDTH && ShipPlans.draft(plan) + 1 <= DEPTH;
    }

    /**
     * Is this dock available for a new ship?
     *
     * The berth must hold nothing but air, water and weed.
     */
    public boolean isBerthClear(ServerLevel level) {
        // Scans out 0 to 29, across -5 to 5 and heights surface-6 to surface+4, returning false at
        // the first block other than air, water, kelp or seagrass, so any other block anywhere in
        // that box makes the dock unavailable.
        for (int out = 0; out < LENGTH; out++) {
            for (int across = -HALF_WIDTH; across <= HALF_WIDTH; across++) {
                for (int y = surface - DEPTH + 1; y <= surface + 4; y++) {
                    BlockState state = level.getBlockState(at(out, across, y));
                    if (!state.isAir()
                            && !state.is(Blocks.WATER)
                            && !state.is(Blocks.KELP)
                            && !state.is(Blocks.KELP_PLANT)
                            && !state.is(Blocks.SEAGRASS)
                            && !state.is(Blocks.TALL_SEAGRASS))
                        return false;
                }
            }
        }
        return true;
    }

    /** Where the dock would stand (shore end, out over the water) and which way the water lies. */
    public record Site(BlockPos root, Direction seaward, int surface) {}

    /**
     * Find a place for a dock on this shoreline: a shore spot next to water, with
     * water further out and open water over the whole footprint.
     */
    public static Optional<Site> site(ServerLevel level, BoundingBox bounds) {
        List<BlockPos> spots = Shore.spots(level, bounds);
        // Spots nearest the middle of the bounds are tried first.
        Vec3 middle = Vec3.atCenterOf(bounds.getCenter());
        // The list is sorted in place by squared distance from the centre of the bounds.
        spots.sort(Comparator.comparingDouble(spot -> spot.distToCenterSqr(middle)));

        for (BlockPos spot : spots) {
            // Each horizontal direction is tried as seaward, so one spot can yield up to four
            // candidate sites.
            for (Direction seaward : Direction.Plane.HORIZONTAL) {
                BlockPos edge = spot.relative(seaward);
                // The cell beside the spot, or the one below it, must hold water, or this
                // direction is skipped.
                if (!level.getFluidState(edge).is(FluidTags.WATER)
                        && !level.getFluidState(edge.below()).is(FluidTags.WATER))
                    continue;
                // Walk up through the water column -- from the edge cell or the bed
                // just below it -- to the surface that forms the base of the structure.
                BlockPos.MutableBlockPos up = edge.mutable();
                while (level.getFluidState(up).is(FluidTags.WATER)) up.move(Direction.UP);
                while (!level.getFluidState(up.below()).is(FluidTags.WATER) && up.getY() > edge.getY() - 2)
                    up.move(Direction.DOWN);
                // The surface is the first cell above the water column, and the root goes there at
                // the edge's X and Z. Example: a spot at Y 62 with surface 63 passes the next
                // test, since 62 + 1 - 63 = 0 is within 2.
                int surface = up.getY();
                // The shore spot must lie within two blocks of the water surface.
                if (Math.abs(spot.getY() + 1 - surface) > 2) continue;
                // There must be water further out along the berth.
                Site site = new Site(new BlockPos(edge.getX(), surface, edge.getZ()), seaward, surface);
                // A two-cell probe that can reject a site before the 390-cell scan in isOpenWater.
                if (!isWaterOut(level, site)) continue;
                // And the footprint must lie on open water.
                if (isOpenWater(level, site)) return Optional.of(site);
            }
        }
        // Empty when no spot and direction pass every test, including when the shore yields no
        // spots.
        return Optional.empty();
    }

    private static boolean isWaterOut(ServerLevel level, Site site) {
        // Probes only two cells, 15 and 29 steps out along the middle line, one block below the
        // surface; a cell that is not loaded fails the site rather than being read.
        for (int out : new int[]{LENGTH / 2, LENGTH - 1}) {
            BlockPos flat = site.root().relative(site.seaward(), out);
            BlockPos sea = new BlockPos(flat.getX(), site.surface() - 1, flat.getZ());
            if (!level.isLoaded(sea) || !level.getFluidState(sea).is(FluidTags.WATER)) return false;
        }
        return true;
    }

    /**
     * Does the site sit on open water?
     *
     * Every cell of the footprint just below the surface must be loaded and be water
     * or dredgeable ground, nothing but replaceable or dredgeable blocks may stand
     * above it, and at least {@link #OPEN_WATER} of the cells must be clear water.
     */
    private static boolean isOpenWater(ServerLevel level, Site site) {
        // A dock record is built only to reuse at() for grid positions; its village, store and
        // table are not read here.
        Drydock shape = new Drydock(0, site.root(), site.seaward(), site.surface(),
                BlockPos.ZERO, BlockPos.ZERO, Optional.empty());
        int water = 0, cells = 0;
        for (int out = 0; out < LENGTH; out++) {
            // Spans -6 to 6, one column beyond the berth on each side where the walkways will
            // stand, so 30 × 13 = 390 cells.
            for (int across = -WIDTH / 2 - 1; across <= WIDTH / 2 + 1; across++) {
                BlockPos sea = shape.at(out, across, site.surface() - 1);
                if (!level.isLoaded(sea)) return false;
                cells++;
                BlockState there = level.getBlockState(sea);
                boolean wet = level.getFluidState(sea).is(FluidTags.WATER);
                // Both this test and the loaded test return at once, so the count is finished only
                // for sites where every cell passes.
                if (!wet && !isDredgeable(there)) return false;
                // Dredgeable ground above the surface marks the cell as dry; any
                // other solid block rules the site out.
                for (int y = 0; y <= DEPTH / 2; y++) {
                    BlockState above = level.getBlockState(shape.at(out, across, site.surface() + y));
                    // Checks surface to surface+3. Air and other replaceable blocks keep the
                    // cell's status; a dredgeable solid such as sand or stone marks it dry;
                    // anything else, such as a log or planks, rejects the site.
                    if (above.canBeReplaced() || isDredgeable(above)) wet &= above.canBeReplaced();
                    else return false;
                }
                water += wet ? 1 : 0;
            }
        }
        // Needs at least 312 wet cells out of 390, since 390 × 0.8 = 312.
        return water >= cells * OPEN_WATER;
    }

    /**
     * Lay the dock down at a site, save it and stand a shipwright beside it.
     */
    public static Drydock build(ServerLevel level, long village, Site site) {
        // Used only for grid positions while building; store and table are filled in at the end.
        Drydock dock = new Drydock(village, site.root(), site.seaward(), site.surface(),
                BlockPos.ZERO, BlockPos.ZERO, Optional.empty());
        int deck = site.surface();

        BlockState planks = Blocks.SPRUCE_PLANKS.defaultBlockState();
        BlockState piling = Blocks.SPRUCE_LOG.defaultBlockState();

        // Flood the berth below the surface, dredging out ground and weed.
        for (int out = 0; out < LENGTH; out++) {
            for (int across = -HALF_WIDTH; across <= HALF_WIDTH; across++) {
                // Seven layers, deck-7 to deck-1. Air counts as dredgeable, so dry pockets are
                // filled with water as well; blocks that are neither, such as logs or ores, are
                // left in place.
                for (int y = deck - DEPTH; y < deck; y++) {
                    BlockPos pos = dock.at(out, across, y);
                    BlockState there = level.getBlockState(pos);
                    if (there.is(Blocks.WATER) || isDredgeable(there)) {
                        level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }
        // Clear dredgeable blocks from the space above the berth and walkways.
        for (int out = -2; out < LENGTH; out++) {
            // Runs from two rows landward (out -2) to the seaward end and one column wider than
            // the berth on each side, from the deck to three above, the same height the site check
            // allowed.
            for (int across = -HALF_WIDTH - 1; across <= HALF_WIDTH + 1; across++) {
                for (int y = deck; y <= deck + DEPTH / 2; y++) {
                    BlockPos pos = dock.at(out, across, y);
                    BlockState there = level.getBlockState(pos);
                    // isDredgeable also accepts air, so the air test skips needless writes.
                    if (!there.isAir() && isDredgeable(there)) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }
        // Pilings and walkways along both edges of the water berth.
        for (int side = -1; side <= 1; side += 2) {
            // Walkways lie on columns -6 and 6, just outside the berth's -5 to 5.
            int across = side * (HALF_WIDTH + 1);
            for (int out = -2; out < LENGTH; out++) {
                level.setBlock(dock.at(out, across, deck), planks, Block.UPDATE_ALL);
                // Pilings stand at out 0, 4, ... 28 and at 29; for -2, Java's remainder is -2, so
                // the shore rows get none.
                if (out % 4 == 0 || out == LENGTH - 1) {
                    for (int y = deck - 1; y >= level.getMinY(); y--) {
                        BlockPos pos = dock.at(out, across, y);
                        BlockState there = level.getBlockState(pos);
                        // A piling grows down until the first block that is not replaceable, water
                        // or weed; with none below, it reaches the world's lowest height.
                        if (!there.canBeReplaced() && !there.is(Blocks.WATER) && !isWeed(there))
                            break;
                        level.setBlock(pos, piling, Block.UPDATE_ALL);
                    }
                }
            }
            // A lantern on a fence post at the seaward end of each walkway.
            level.setBlock(dock.at(LENGTH - 1, across, deck + 1),
                    Blocks.SPRUCE_FENCE.defaultBlockState(), Block.UPDATE_ALL);
            // The fence goes first, so the lantern sits on top of it at the last walkway block.
            level.setBlock(dock.at(LENGTH - 1, across, deck + 2),
                    Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        }

        // The shore section.
        for (int out = -2; out < 0; out++) {
            for (int across = -HALF_WIDTH - 1; across <= HALF_WIDTH + 1; across++) {
                // The two shore rows, out -2 and -1, are decked across all 13 columns over
                // whatever land was there.
                level.setBlock(dock.at(out, across, deck), planks, Block.UPDATE_ALL);
                // Clear replaceable blocks above the shore section.
                for (int y = deck + 1; y <= deck + DEPTH / 2; y++) {
                    // Only replaceable blocks are cleared; anything solid above the shore deck
                    // stays.
                    if (level.getBlockState(dock.at(out, across, y)).canBeReplaced()) {
                        level.setBlock(dock.at(out, across, y), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }

        // Furnishings: the table at one end of the shore section, the double
        // chest at the other.
        BlockPos table = dock.at(-2, -HALF_WIDTH, deck + 1);
        // Table at the left end of the back row; the chest halves take across 4 and 5 at the right
        // end.
        level.setBlock(table, ModShipyard.SHIPWRIGHT_TABLE.defaultBlockState(), Block.UPDATE_ALL);
        BlockPos store = dock.at(-2, HALF_WIDTH - 1, deck + 1);
        BlockPos storeOther = dock.at(-2, HALF_WIDTH, deck + 1);
        // Both halves face seaward and are typed LEFT and RIGHT; store records the LEFT half.
        BlockState chest = Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, site.seaward());
        level.setBlock(store, chest.setValue(ChestBlock.TYPE, ChestType.LEFT), Block.UPDATE_ALL);
        level.setBlock(storeOther, chest.setValue(ChestBlock.TYPE, ChestType.RIGHT), Block.UPDATE_ALL);

        Drydock built = new Drydock(village, site.root(), site.seaward(), deck,
                store, table, Optional.empty());
        // Saving replaces any earlier dock of this village.
        save(level, built);
        // The shipwright is spawned only after the dock has been saved.
        spawnShipwright(level, built, site.seaward());
        Yarr.LOGGER.info("Built a drydock at {} for the village {}", site.root(), village);
        return built;
    }

    private static boolean isWeed(BlockState state) {
        return state.is(Blocks.KELP) || state.is(Blocks.KELP_PLANT)
                || state.is(Blocks.SEAGRASS) || state.is(Blocks.TALL_SEAGRASS);
    }

    /** What the shipwright is willing to dig out to clear a berth. */
    private static boolean isDredgeable(BlockState state) {
        // Includes natural stone, dirt-like ground, coral and air, so dredging digs through rock
        // as well as sand and weed.
        return state.is(BlockTags.SAND) || state.is(Blocks.GRAVEL) || state.is(Blocks.CLAY)
                || state.is(BlockTags.SUBSTRATE_OVERWORLD)
                || state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS) || state.is(Blocks.LILY_PAD)
                || state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(Blocks.SEAGRASS) || state.is(Blocks.TALL_SEAGRASS)
                || state.is(Blocks.KELP) || state.is(Blocks.KELP_PLANT)
                || state.is(BlockTags.CORAL_BLOCKS)
                || state.isAir();
    }

    private static void spawnShipwright(ServerLevel level, Drydock dock, Direction seaward) {
        Villager villager = EntityTypes.VILLAGER.create(level, EntitySpawnReason.STRUCTURE);
        // When create returns null the dock is left without a shipwright.
        if (villager == null) return;
        // Stands on the shore deck, one row in from the back and one column right of the table.
        BlockPos stand = dock.at(-1, -HALF_WIDTH + 1, dock.surface() + 1);
        // Centred on the block, facing the water.
        villager.snapTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, seaward.toYRot(), 0);
        villager.setVillagerData(villager.getVillagerData()
                .withProfession(level.registryAccess(), ModShipyard.SHIPWRIGHT));
        // Giving the villager some experience keeps it from losing its profession when it has no
        // workstation, as vanilla villagers with experience do.
        villager.setVillagerXp(1);
        // Keeps the shipwright from despawning.
        villager.setPersistenceRequired();
        level.addFreshEntity(villager);
    }

    /** The box around the dock, widened by twelve blocks on every side. */
    public AABB area() {
        // Far corner is 30 out, 7 right, at surface+6; near corner is 6 behind the root, 7 left,
        // at surface-2. The AABB constructor orders the corners, so any seaward direction works.
        BlockPos far = at(LENGTH, HALF_WIDTH + 2, surface + DEPTH - 1);
        BlockPos near = at(-6, -HALF_WIDTH - 2, surface - 2);
        return new AABB(Vec3.atLowerCornerOf(near), Vec3.atLowerCornerOf(far)).inflate(12);
    }
}
