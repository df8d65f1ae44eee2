/*
 * Keeps track of rope lines between tie points in three frames: ashore lists attached to the chunk
 * that holds a line's first end, a ship structure's own rigging, and ship moorings that join a tie
 * point aboard to one ashore. Rope or shears used on a tie point go through use(), which reads and
 * writes through a Place, so the same steps work ashore and aboard. Tying takes two uses, with the
 * first end remembered per player in PAYING_OUT until the player stops, is forgotten, or runs out
 * of rope. aimedAt samples every rope as a sagging polyline and tests it against the view segment
 * so shears can cut by aim. castOff and moor move lines between the world and a ship's frame.
 */
package com.zenderio.ship;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.zenderio.Yarr;
import com.zenderio.item.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Rope lines strung between tie points (fences and cleats).
 *
 * <p>Lines ashore are kept as a chunk attachment on the chunk of their first end; lines with
 * both ends on a ship are kept in the ship's structure; a line with one end ashore and one
 * aboard is a mooring (see {@link ShipMoorings}). Rope is tied by using it on a tie point and
 * then on the next one; shears cut lines, either at a tie point or where the player aims.</p>
 */
public final class Rigging {

    /** Longest run of rope between two tie points, in blocks. */
    public static final int LONGEST = 24;

    /** Extra mid-span sag per block of rope length. */
    public static final float SAG_PER_BLOCK = 0.025F;

    /** Mid-span sag every rope has, however short. */
    public static final float LEAST_SAG = 0.03F;

    /** How far off a rope the view may pass and still hit it. */
    private static final double AIM_SLACK = 0.15;

    /**
     * Only static members are used, so no instance is ever made.
     */
    private Rigging() {}

    /** Called once at startup so the attachment type is registered. */
    public static void init() {
        // The registry wires itself; touching the field is enough, and reads as intent.
    }

    // ---- tie points --------------------------------------------------------------

    /** A block rope can be tied to: any fence, or a cleat. */
    public static boolean isTiePoint(BlockState state) {
        // Cleats are matched by block class and fences by tag; for anything else use() returns
        // PASS.
        return state.getBlock() instanceof CleatBlock || state.is(BlockTags.FENCES);
    }

    /** Where a rope tied here hangs, relative to the block's origin — the cleat's knot, or a
     *  fixed spot near the top of a fence; null for anything else. */
    public static @Nullable Vec3 knot(BlockState state) {
        // The cleat's own knot depends on its state; like the fence offset it is relative to the
        // block's lower corner, and callers add it to that corner.
        if (state.getBlock() instanceof CleatBlock) return CleatBlock.knot(state);
        // The fence offset sits at the centre in x and z, 0.85 of a block up.
        return state.is(BlockTags.FENCES) ? new Vec3(0.5, 0.85, 0.5) : null;
    }

    // ---- the items ---------------------------------------------------------------

    public static boolean isRiggingItem(ItemStack held) {
        // These are the two items use() reacts to; any other held item makes it pass.
        return held.is(ModItems.ROPE) || held.is(Items.SHEARS);
    }

    // ---- lines ashore ------------------------------------------------------------

    /** A rope between two tie points in one frame: ashore, or aboard one ship. */
    public record Line(BlockPos a, BlockPos b) {

        /**
         * Saved form of each entry in the chunk attachment list, with the two ends as named
         * fields.
         */
        public static final Codec<Line> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("a").forGetter(Line::a),
                BlockPos.CODEC.fieldOf("b").forGetter(Line::b)).apply(i, Line::new));

        /**
         * Wire form, used to sync the attachment list to clients.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Line> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Line::a, BlockPos.STREAM_CODEC, Line::b, Line::new);

        /** Canonical order, so the same rope has the same value whichever end you tied last. */
        public static Line of(BlockPos one, BlockPos other) {
            // Ordering by asLong makes Line.of(p, q) equal Line.of(q, p), so contains, remove and
            // the duplicate checks work whichever end came first. It also fixes which end is a,
            // and a's chunk is where an ashore line is stored. immutable() keeps a mutable
            // position passed in from changing the stored line later.
            return one.asLong() <= other.asLong() ? new Line(one.immutable(), other.immutable())
                    : new Line(other.immutable(), one.immutable());
        }

        public boolean touches(BlockPos pos) {
            // True for either end. A line from a block to itself would match once, but use() never
            // ties one.
            return a.equals(pos) || b.equals(pos);
        }

        /** The line with both ends remapped through a move. */
        public Line moved(Function<BlockPos, BlockPos> move) {
            // Goes back through of() because the mapping can swap which end packs to the lower
            // long.
            return of(move.apply(a), move.apply(b));
        }

        /** Halfway between the centres of the two end blocks. */
        public Vec3 middle() {
            // Uses block centres, not knot offsets, so this is near the rope but not on it.
            return Vec3.atCenterOf(a).add(Vec3.atCenterOf(b)).scale(0.5D);
        }
    }

    /** Persistent and synced: everyone near a set line needs to see it. */
    public static final AttachmentType<List<Line>> LINES = AttachmentRegistry.create(
            Yarr.id("rigging"), builder -> builder
                    .persistent(Line.CODEC.listOf())
                    .syncWith(Line.STREAM_CODEC.apply(ByteBufCodecs.list()), AttachmentSyncPredicate.all()));

    /**
     * dimension and ship name the frame pos is read in; ship is null ashore. tiedAny becomes true once
     * this pay-out has tied a new line, and stopPaying uses it to choose between the finished and
     * cancelled messages.
     */
    private record Paying(ResourceKey<Level> dimension, @Nullable UUID ship, BlockPos pos,
                          boolean tiedAny) {}

    /** Players paying out rope, by player id, with the point they paid it out from. Not saved. */
    private static final Map<UUID, Paying> PAYING_OUT = new HashMap<>();

    /** Every line ashore kept in a loaded chunk within rope's reach of the box. */
    public static List<Line> ashoreAround(Level level, BlockPos min, BlockPos max) {
        // A line is stored in the chunk of its a end, which may be up to LONGEST blocks from any
        // tie point in the box, so the chunk range is widened by that much on every side.
        List<Line> found = new ArrayList<>();
        // Example: min.x = max.x = 100 gives blocks 76 to 124, so chunk columns 4 to 7 in x.
        int x0 = SectionPos.blockToSectionCoord(min.getX() - LONGEST);
        int x1 = SectionPos.blockToSectionCoord(max.getX() + LONGEST);
        int z0 = SectionPos.blockToSectionCoord(min.getZ() - LONGEST);
        int z1 = SectionPos.blockToSectionCoord(max.getZ() + LONGEST);
        for (int cx = x0; cx <= x1; cx++) {
            for (int cz = z0; cz <= z1; cz++) {
                // getChunkNow, not getChunk: going in for lines must not load or generate chunks.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                // A chunk with no attachment adds nothing. Chunks that are not loaded are skipped,
                // so lines stored in them are not found.
                if (chunk != null) found.addAll(chunk.getAttachedOrElse(LINES, List.of()));
            }
        }
        return found;
    }

    public static void addAshore(ServerLevel level, Line line) {
        // Stored only on the chunk holding a(), which is the same chunk removeAshore looks in.
        level.getChunkAt(line.a()).modifyAttached(LINES, lines -> {
            // The old list is copied and never changed in place, so the attachment always gets a
            // new value.
            List<Line> more = lines == null ? new ArrayList<>() : new ArrayList<>(lines);
            // A line tied twice is kept once.
            if (!more.contains(line)) more.add(line);
            return List.copyOf(more);
        });
    }

    public static void removeAshore(ServerLevel level, Line line) {
        // Looks only in a()'s chunk, matching addAshore. If that chunk is not loaded, nothing is
        // removed.
        LevelChunk chunk = level.getChunkSource().getChunkNow(
                SectionPos.blockToSectionCoord(line.a().getX()),
                SectionPos.blockToSectionCoord(line.a().getZ()));
        // Nothing stored here means nothing to remove.
        if (chunk == null || !chunk.hasAttached(LINES)) return;
        List<Line> fewer = new ArrayList<>(chunk.getAttached(LINES));
        // Line equality is by value, so a line built fresh by Line.of matches the stored one.
        fewer.remove(line);
        // An emptied list drops the attachment rather than keeping an empty one.
        if (fewer.isEmpty()) chunk.removeAttached(LINES);
        else chunk.setAttached(LINES, List.copyOf(fewer));
    }

    // ---- the gone side -----------------------------------------------------------

    /** A tie point ashore is gone: cut every line and mooring tied to it and drop their rope. */
    public static void pointGone(ServerLevel level, BlockPos pos) {
        // Moorings are counted first, then shore lines, with one rope per cut. Example: two lines
        // and one mooring drop a stack of 3 at the block's centre.
        int fallen = cutMoorings(new Place(level, null, pos));
        // Searching with pos as both corners finds every line in reach; touches keeps only the
        // lines that end here.
        for (Line line : ashoreAround(level, pos, pos)) {
            if (!line.touches(pos)) continue;
            removeAshore(level, line);
            fallen++;
        }
        if (fallen > 0)
            Containers.dropItemStack(level, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                    new ItemStack(ModItems.ROPE, fallen));
    }

    /** Cuts the moorings tied to the place's block — by their aboard end on its ship, or by their
     *  shore end ashore — and returns how many were cut. */
    private static int cutMoorings(Place place) {
        int cut = 0;
        // With a ship, only that ship is checked, by aboard end. Ashore, every ship within LONGEST
        // of the block is checked, by shore end.
        List<PirateShip> ships = place.ship() != null ? List.of(place.ship())
                : ShipCollision.shipsNear(place.level(), new AABB(place.pos()).inflate(LONGEST));
        for (PirateShip ship : ships) {
            List<ShipMoorings.Line> kept = new ArrayList<>();
            for (ShipMoorings.Line line : ship.moorings()) {
                // The aboard end is in ship coordinates and the shore end in world coordinates, so
                // each is compared with pos in its own frame.
                BlockPos end = place.ship() != null ? line.aboard() : line.ashore();
                if (end.equals(place.pos())) {
                    cut++;
                    continue;
                }
                kept.add(line);
            }
            // The moorings are replaced only when at least one was cut.
            if (kept.size() != ship.moorings().size()) ship.setMoorings(kept);
        }
        return cut;
    }

    // ---- carried with a ship -----------------------------------------------------

    /** The lines taken along by a ship being built: its own rigging, and its moorings to the shore. */
    public record CastOff(List<Line> rigging, List<ShipMoorings.Line> moorings) {}

    /** The blocks in {@code aboard} are becoming a ship: every line ashore tied to them is taken
     *  off the world. Lines with both ends aboard are remapped into the ship's frame; lines with
     *  one end aboard become moorings, as long as the rope between the two knots was. */
    public static CastOff castOff(ServerLevel level, Set<BlockPos> aboard,
                                  BlockPos min, BlockPos max, Function<BlockPos, BlockPos> toShip) {
        // Lines come from chunks up to LONGEST beyond the box, then the aboard set decides which
        // ones leave the world.
        List<Line> taken = new ArrayList<>();
        List<ShipMoorings.Line> moorings = new ArrayList<>();
        for (Line line : ashoreAround(level, min, max)) {
            boolean a = aboard.contains(line.a());
            boolean b = aboard.contains(line.b());
            // Lines with neither end in the set stay ashore untouched.
            if (!a && !b) continue;
            // Every line that touches the set is taken off the world, whether it becomes rigging
            // or a mooring.
            removeAshore(level, line);
            // Both ends go through toShip, and moved() puts them back in canonical order.
            if (a && b) taken.add(line.moved(toShip));
            else {
                // One end took the ship, one stayed ashore — berth it, and its
                // slack is the run of rope between the two ends as we found it.
                BlockPos onHer = a ? line.a() : line.b();
                BlockPos shore = a ? line.b() : line.a();
                // The length is measured in world coordinates while both ends are still world
                // positions, plus half a block of slack. Example: knots 10 apart give a mooring
                // 10.5 long. Only the aboard end is then mapped into the ship's frame; the shore
                // end keeps its world position.
                float length = (float) ShipMoorings.knotAshore(level, onHer)
                        .distanceTo(ShipMoorings.knotAshore(level, shore)) + ShipMoorings.SLACK;
                moorings.add(new ShipMoorings.Line(toShip.apply(onHer), shore, length));
            }
        }
        return new CastOff(taken, moorings);
    }

    /** A ship's rigging goes back ashore, each end remapped into the world; a line with an end
     *  that has no place in the world is dropped. */
    public static void moor(ServerLevel level, List<Line> rigging,
                            Function<BlockPos, @Nullable BlockPos> toWorld) {
        // A ship frame position can map to null, and the whole line is dropped then.
        for (Line line : rigging) {
            BlockPos a = toWorld.apply(line.a());
            BlockPos b = toWorld.apply(line.b());
            // Line.of puts the ends in order again, so the line is stored in the chunk of its new
            // a end and duplicates are skipped.
            if (a != null && b != null) addAshore(level, Line.of(a, b));
        }
    }

    // ---- aboard ------------------------------------------------------------------

    /** A tie point a player used, ashore or aboard a ship: how to read its blocks and lines,
     *  and change the lines, in its own frame. */
    private record Place(ServerLevel level, @Nullable PirateShip ship, BlockPos pos) {

        BlockState stateAt(BlockPos at) {
            // Aboard, positions are in the ship structure's coordinates, not the world's.
            return ship == null ? level.getBlockState(at) : ship.structure().stateAt(at);
        }

        List<Line> lines() {
            // Ashore this is every line in reach of pos, not only the ones touching it, so callers
            // filter with touches.
            return ship == null ? ashoreAround(level, pos, pos) : ship.structure().rigging();
        }

        void add(Line line) {
            // Duplicates are skipped here too, as they are in addAshore.
            if (ship == null) addAshore(level, line);
            else if (!ship.structure().rigging().contains(line)) {
                // The rigging list is copied and handed back whole through setRigging, never
                // changed in place.
                List<Line> more = new ArrayList<>(ship.structure().rigging());
                more.add(line);
                ship.setRigging(more);
            }
        }

        void remove(List<Line> gone) {
            // Each line is removed from its own storing chunk.
            if (ship == null) gone.forEach(line -> removeAshore(level, line));
            else {
                List<Line> fewer = new ArrayList<>(ship.structure().rigging());
                // removeAll drops every equal entry in one pass.
                fewer.removeAll(gone);
                ship.setRigging(fewer);
            }
        }

        /** The block's centre in world coordinates. */
        Vec3 inWorld() {
            Vec3 middle = Vec3.atCenterOf(pos);
            // Aboard, the centre is taken through the ship's current pose, so sounds and drops
            // follow the moving ship.
            return ship == null ? middle : ship.pose().toWorld(ship.structure(), middle);
        }
    }

    // ---- the use handlers --------------------------------------------------------

    public static InteractionResult useAshore(ServerPlayer player, InteractionHand hand, ServerLevel level, BlockPos pos) {
        // immutable() so a mutable position passed in cannot change the stored Paying or any line.
        return use(player, hand, new Place(level, null, pos.immutable()));
    }

    public static InteractionResult useAboard(ServerPlayer player, InteractionHand hand,
                                              PirateShip ship, BlockPos pos) {
        // The level is cast to ServerLevel; these handlers take a ServerPlayer and only run on the
        // server.
        return use(player, hand, new Place((ServerLevel) ship.level(), ship, pos.immutable()));
    }

    /**
     * Order of checks: the block must be a tie point, then shears cut, then rope ties. With rope,
     * pay-out moves on or stops in the same frame, makes a mooring across frames, and otherwise
     * starts over from this block.
     */
    private static InteractionResult use(ServerPlayer player, InteractionHand hand, Place place) {
        ItemStack held = player.getItemInHand(hand);

        // PASS lets the use fall through to other handling when the block is not a tie point.
        if (!isTiePoint(place.stateAt(place.pos())))
            return InteractionResult.PASS;
        // Sounds and drops happen at the block's centre in the world.
        Vec3 at = place.inWorld();

        // Shears cut every line and mooring tied to this block.
        if (held.is(Items.SHEARS)) {
            // Lines are found in this place's frame. cutMoorings then cuts by aboard end on a
            // ship, or by shore end on nearby ships.
            List<Line> cut = place.lines().stream().filter(line -> line.touches(place.pos())).toList();
            int moorings = cutMoorings(place);
            // When nothing is tied here, the shears pass and keep their normal use.
            if (cut.isEmpty() && moorings == 0) return InteractionResult.PASS;
            place.remove(cut);
            place.level().playSound(null, at.x, at.y, at.z, SoundEvents.LEAD_BREAK, SoundSource.BLOCKS, 1f, 1f);
            // One rope per cut plus one point of shear wear. Example: two lines and a mooring drop
            // 3 rope.
            Containers.dropItemStack(place.level(), at.x, at.y, at.z,
                    new ItemStack(ModItems.ROPE, cut.size() + moorings));
            held.hurtAndBreak(1, player, hand);
            return InteractionResult.SUCCESS;
        }

        if (!held.is(ModItems.ROPE)) return InteractionResult.PASS;

        // A null id means ashore. Objects.equals below matches null with null, so two shore points
        // count as one frame.
        UUID shipId = place.ship() == null ? null : place.ship().getUUID();
        Paying from = PAYING_OUT.get(player.getUUID());
        // A record from another dimension counts as none, and the use falls through to start a
        // fresh pay-out.
        boolean sameDimension = from != null && from.dimension() == place.level().dimension();

        // Rope paid out in another frame: two different ships can't be tied together.
        if (sameDimension && !Objects.equals(from.ship(), shipId)) {
            // Two different ships cannot be tied; the record is kept, so the player can still
            // finish on the first ship.
            if (from.ship() != null && shipId != null) {
                player.sendOverlayMessage(Component.translatable("zenderio.rigging.other_frame"));
                return InteractionResult.SUCCESS;
            }
            // One end ashore, one aboard: tie a mooring.
            return moor(player, held, place, from);
        }

        // Rope paid out in this frame from a tie point that still stands: tie a line to here and
        // keep paying out from here. Using the same block again stops.
        if (sameDimension && isTiePoint(place.stateAt(from.pos()))) {
            // Here both points share a frame, so from.pos() is read like place.pos(). If that
            // block is no longer a tie point, the use falls through to a fresh start.
            if (from.pos().equals(place.pos())) {
                stopPaying(player);
                return InteractionResult.SUCCESS;
            }
            // closerThan compares squared block distance strictly. With LONGEST 24, 24 apart gives
            // 576 < 600.25 and is allowed, while 25 gives 625 and is not. A diagonal such as (17,
            // 17, 0) gives 578 and is allowed.
            if (!from.pos().closerThan(place.pos(), LONGEST + 0.5D)) {
                player.sendOverlayMessage(Component.translatable("zenderio.rigging.too_far",
                        Integer.valueOf(LONGEST)));
                return InteractionResult.SUCCESS;
            }
            Line line = Line.of(from.pos(), place.pos());
            // A line already tied costs no rope, but pay-out still moves on to this block.
            boolean already = place.lines().contains(line);
            if (!already) {
                place.add(line);
                held.consume(1, player);
                place.level().playSound(null, at.x, at.y, at.z, SoundEvents.LEAD_TIED, SoundSource.BLOCKS, 1f, 1f);
            }
            // Once the last rope is used, paying stops with no message.
            if (held.isEmpty()) {
                PAYING_OUT.remove(player.getUUID());
            } else {
                PAYING_OUT.put(player.getUUID(),
                        new Paying(place.level().dimension(), shipId, place.pos(), from.tiedAny() || !already));
                player.sendOverlayMessage(Component.translatable(already
                        ? "zenderio.rigging.already" : "zenderio.rigging.tied"));
            }
            return InteractionResult.SUCCESS;
        }

        // We start by tying a rope to the block.
        PAYING_OUT.put(player.getUUID(), new Paying(place.level().dimension(),
                shipId, place.pos(), false));
        // Starting replaces any stale record, with tiedAny false, so stopping now reports cancelled.
        player.sendOverlayMessage(Component.translatable("zenderio.rigging.started"));
        return InteractionResult.SUCCESS;
    }

    /** Ties a mooring between a ship's tie point and one ashore, whichever end was paid out
     *  first. If the ship is gone, rope is paid out from this block anew. */
    private static InteractionResult moor(ServerPlayer player, ItemStack held, Place place, Paying from) {
        // Across frames exactly one of the two points is aboard. Its ship is either this place's,
        // or the one the pay-out began on, looked up by UUID. A missing entity or one of another
        // type gives null.
        PirateShip ship = place.ship() != null ? place.ship()
                : place.level().getEntity(from.ship()) instanceof PirateShip found ? found : null;
        // When that ship is gone, pay-out starts over from this block.
        if (ship == null || ship.structure() == null) {
            PAYING_OUT.put(player.getUUID(), new Paying(place.level().dimension(),
                    place.ship() == null ? null : place.ship().getUUID(), place.pos(), false));
            player.sendOverlayMessage(Component.translatable("zenderio.rigging.started"));
            return InteractionResult.SUCCESS;
        }
        // The aboard and shore ends are sorted out by which side was on the ship, whichever end
        // came first.
        BlockPos aboard = place.ship() != null ? place.pos() : from.pos();
        BlockPos ashore = place.ship() != null ? from.pos() : place.pos();
        // Either end no longer a tie point: PASS, and the pay-out record is kept.
        if (!isTiePoint(ship.structure().stateAt(aboard)) || !isTiePoint(place.level().getBlockState(ashore)))
            return InteractionResult.PASS;
        float length = ShipMoorings.lengthBetween(ship, aboard, ashore);
        // The same half-block allowance as lines: up to 24.5 passes.
        if (length > LONGEST + 0.5F) {
            player.sendOverlayMessage(Component.translatable("zenderio.rigging.too_far",
                    Integer.valueOf(LONGEST)));
            return InteractionResult.SUCCESS;
        }
        // A mooring ends the pay-out, unlike a line, which keeps paying out from its new end.
        PAYING_OUT.remove(player.getUUID());
        // Duplicates are matched by both ends alone; the length is ignored and no rope is used.
        if (ship.moorings().stream()
                .anyMatch(line -> line.aboard().equals(aboard) && line.ashore().equals(ashore))) {
            player.sendOverlayMessage(Component.translatable("zenderio.rigging.already_moored"));
            return InteractionResult.SUCCESS;
        }
        // Copied and handed back whole through setMoorings.
        List<ShipMoorings.Line> lines = new ArrayList<>(ship.moorings());
        lines.add(new ShipMoorings.Line(aboard.immutable(), ashore.immutable(), length));
        ship.setMoorings(lines);
        held.consume(1, player);
        Vec3 at = place.inWorld();
        place.level().playSound(null, at.x, at.y, at.z, SoundEvents.LEAD_TIED, SoundSource.BLOCKS, 1f, 1f);
        player.sendOverlayMessage(Component.translatable("zenderio.rigging.moored"));
        return InteractionResult.SUCCESS;
    }

    /**
     * A rope the view hits: a line ashore (no ship), a line of a ship's rigging, or a mooring,
     * with the hit point in the world and its distance along the view.
     */
    public record Aimed(@Nullable PirateShip ship, @Nullable Line line,
                        ShipMoorings.@Nullable Line mooring, Vec3 at, double distance) {}

    /**
     * The nearest rope along the view from {@code from} to {@code to}: lines ashore, the rigging
     * of nearby ships, and their moorings. Null if the view hits none.
     */
    public static @Nullable Aimed aimedAt(Level level, Vec3 from, Vec3 to) {
        Aimed nearest = null;
        // The box spans the view segment; ashoreAround widens it by LONGEST.
        BlockPos min = BlockPos.containing(Math.min(from.x, to.x), Math.min(from.y, to.y), Math.min(from.z, to.z));
        BlockPos max = BlockPos.containing(Math.max(from.x, to.x), Math.max(from.y, to.y), Math.max(from.z, to.z));
        for (Line line : ashoreAround(level, min, max)) {
            // Lines whose ends are no longer tie points are skipped. Each knot offset is added to
            // its block's lower corner to get the rope's end.
            Vec3 knotA = knot(level.getBlockState(line.a()));
            Vec3 knotB = knot(level.getBlockState(line.b()));
            if (knotA == null || knotB == null) continue;
            double distance = alongAim(from, to,
                    Vec3.atLowerCornerOf(line.a()).add(knotA),
                    Vec3.atLowerCornerOf(line.b()).add(knotB));
            // alongAim returns -1 on a miss, so the distance >= 0 test drops misses. Across all
            // kinds, the smallest distance wins.
            if (distance >= 0 && (nearest == null || distance < nearest.distance()))
                nearest = new Aimed(null, line, null, from.add(to.subtract(from).normalize().scale(distance)), distance);
        }
        // Ships within LONGEST of the view box are searched.
        for (PirateShip ship : ShipCollision.shipsNear(level, new AABB(from, to).inflate(LONGEST))) {
            ShipStructure structure = ship.structure();
            if (structure == null) continue;
            // The view is moved into the ship's frame so it can be compared with rigging ends in
            // ship coordinates. The distance is measured in that frame and then laid along the
            // world direction `way`.
            Vec3 shipFrom = ship.pose().toShip(structure, from);
            Vec3 shipTo = ship.pose().toShip(structure, to);
            Vec3 way = to.subtract(from).normalize();
            for (Line line : structure.rigging()) {
                Vec3 knotA = knot(structure.stateAt(line.a()));
                Vec3 knotB = knot(structure.stateAt(line.b()));
                if (knotA == null || knotB == null) continue;
                double distance = alongAim(shipFrom, shipTo,
                        Vec3.atLowerCornerOf(line.a()).add(knotA),
                        Vec3.atLowerCornerOf(line.b()).add(knotB));
                if (distance >= 0 && (nearest == null || distance < nearest.distance()))
                    nearest = new Aimed(ship, line, null, from.add(way.scale(distance)), distance);
            }
            for (ShipMoorings.Line mooring : ship.moorings()) {
                // A mooring's shore knot is a world point, so it is brought into the ship's frame
                // and both ends are tested in one frame.
                double distance = alongAim(shipFrom, shipTo,
                        ShipMoorings.knotAboard(structure, mooring.aboard()),
                        ship.pose().toShip(structure, ShipMoorings.knotAshore(level, mooring.ashore())));
                if (distance >= 0 && (nearest == null || distance < nearest.distance()))
                    nearest = new Aimed(ship, null, mooring, from.add(way.scale(distance)), distance);
            }
        }
        return nearest;
    }

    /** The distance along the view to the nearest point where it passes within {@link #AIM_SLACK}
     *  of the sagging rope from {@code a} to {@code b}, or -1 if it never does. */
    private static double alongAim(Vec3 from, Vec3 to, Vec3 a, Vec3 b) {
        Vec3 run = b.subtract(a);
        double length = run.length();
        // A rope under a thousandth of a block long cannot be hit.
        if (length < 1.0E-3D) return -1;
        // Sag grows with length. Example: a 10-block rope sags 0.03 + 0.25 = 0.28 at mid-span.
        double sag = LEAST_SAG + SAG_PER_BLOCK * length;
        // About two pieces per block, never fewer than 4. Example: 10 blocks gives 20 pieces.
        int pieces = Math.max(4, Mth.ceil(length * 2));
        Vec3 aim = to.subtract(from);
        double nearest = -1;
        Vec3 previous = a;
        for (int i = 1; i <= pieces; i++) {
            double t = (double) i / pieces;
            // 4t(1 - t) is 0 at both ends and 1 at t = 0.5, so the drop peaks at the full sag
            // mid-span. Example: t = 0.5 with sag 0.28 lowers the point by 0.28.
            Vec3 next = a.add(run.scale(t)).add(0, -sag * 4 * t * (1 - t), 0);
            // The view is the first segment, so closest[0] is the fraction along the view.
            double[] closest = closest(from, aim, previous, next.subtract(previous));
            // Squared values are compared: within 0.15 blocks means a squared distance under
            // 0.0225.
            if (closest[1] < AIM_SLACK * AIM_SLACK) {
                // The fraction times the view length gives blocks. Example: 0.5 of a 5.5-block
                // view is 2.75.
                double distance = closest[0] * aim.length();
                nearest = nearest < 0 ? distance : Math.min(nearest, distance);
            }
            previous = next;
        }
        return nearest;
    }

    /**
     * The closest points of the segments {@code p + s·d} and {@code q + t·e}, s and t clamped to
     * [0, 1]. Returns s and the squared distance between the two points.
     */
    private static double[] closest(Vec3 p, Vec3 d, Vec3 q, Vec3 e) {
        Vec3 r = p.subtract(q);
        // The name t first holds e·r and is reused below for the second segment's parameter.
        double a = d.dot(d), b = d.dot(e), c = e.dot(e), f = d.dot(r), t = e.dot(r);
        double denominator = a * c - b * b;
        // Parallel segments give a near-zero denominator, and s starts at 0.
        double s = denominator > 1.0E-9D ? Mth.clamp((b * t - c * f) / denominator, 0, 1) : 0;
        // The point on the second segment closest to the first segment's point at s.
        t = (b * s + t) / c;
        // When t falls outside [0, 1], it is clamped to the nearer end and s is worked out again
        // for that end.
        if (t < 0) {
            t = 0;
            s = Mth.clamp(-f / a, 0, 1);
        } else if (t > 1) {
            t = 1;
            s = Mth.clamp((b - f) / a, 0, 1);
        }
        // Returns s, not t, with the squared distance, because callers only need the place along
        // the view.
        return new double[] {s, p.add(d.scale(s)).subtract(q.add(e.scale(t))).lengthSqr()};
    }

    /** Shears cut the rope the player is looking at. Returns whether a rope was cut. */
    public static boolean cutAimedAt(ServerPlayer player, InteractionHand hand) {
        // getViewVector at partial tick 1 gives the current look direction.
        return cutAimedAt(player, hand, player.getViewVector(1));
    }

    /** The same, looking along the given direction from the player's eyes. */
    public static boolean cutAimedAt(ServerPlayer player, InteractionHand hand, Vec3 look) {
        ItemStack held = player.getItemInHand(hand);
        // Spectators and anything but shears cut nothing.
        if (!held.is(Items.SHEARS) || player.isSpectator()) return false;
        Vec3 eye = player.getEyePosition();
        // Reach is the player's block interaction range plus one block.
        Aimed aimed = aimedAt(player.level(), eye, eye.add(look.normalize()
                .scale(player.blockInteractionRange() + 1.0D)));
        if (aimed == null) return false;

        ServerLevel level = player.level();
        // Which field of Aimed is set picks the store: no ship means a shore line, a line means
        // rigging, and otherwise it is a mooring.
        if (aimed.ship() == null) {
            // removeAshore looks in the line's a chunk, the same place it was stored.
            removeAshore(level, aimed.line());
        } else if (aimed.line() != null) {
            List<Line> fewer = new ArrayList<>(aimed.ship().structure().rigging());
            fewer.remove(aimed.line());
            aimed.ship().setRigging(fewer);
        } else {
            List<ShipMoorings.Line> fewer = new ArrayList<>(aimed.ship().moorings());
            fewer.remove(aimed.mooring());
            aimed.ship().setMoorings(fewer);
        }
        Vec3 at = aimed.at();
        level.playSound(null, at.x, at.y, at.z, SoundEvents.LEAD_BREAK, SoundSource.BLOCKS, 1f, 1f);
        // One rope per cut, dropped where the view hit.
        Containers.dropItemStack(level, at.x, at.y, at.z, new ItemStack(ModItems.ROPE));
        held.hurtAndBreak(1, player, hand);
        return true;
    }

    /** Stops paying out rope, keeping the lines already tied. Returns whether rope was paid out. */
    public static boolean finish(ServerPlayer player) {
        // The public way in for stopping without using a block.
        return stopPaying(player);
    }

    private static boolean stopPaying(ServerPlayer player) {
        Paying was = PAYING_OUT.remove(player.getUUID());
        if (was == null) return false;
        // tiedAny picks the message: finished if any new line was tied during the pay-out, cancelled
        // otherwise.
        player.sendOverlayMessage(Component.translatable(was.tiedAny()
                ? "zenderio.rigging.finished" : "zenderio.rigging.cancelled"));
        return true;
    }

    public static void forget(UUID player) {
        // Drops the record with no message. PAYING_OUT is not saved, and entries otherwise stay
        // until removed.
        PAYING_OUT.remove(player);
    }

    // ---- the render side ---------------------------------------------------------

    /** The ship's rigging lines with an end that is no longer a tie point. */
    public static List<Line> adrift(ShipStructure structure) {
        // Rigging lines with either end no longer a tie point; aimedAt skips these same lines.
        return structure.rigging().stream().filter(line ->
                !isTiePoint(structure.stateAt(line.a())) || !isTiePoint(structure.stateAt(line.b()))).toList();
    }

}
