/*
 * Holds a ship's blocks in ship space together with its dry cells, rigging lines and forward
 * direction. The constructor derives mass, centre of mass, buoyancy elements, inertia, sail count,
 * bounds and length. Every edit method builds a new part list and passes it through that same
 * constructor, so the derived values always match the blocks. CODEC stores parts with their
 * block-entity tags; STREAM_CODEC drops the tags. Lookups by position use a map built once, and
 * collision shapes and block light are filled on demand per instance.
 */
package com.zenderio.ship;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The blocks of a ship in ship space, with mass, buoyancy and inertia worked out once.
 * <p>
 * Immutable: edits such as {@link #withState} and {@link #withBlocks} return a new structure.
 */
public final class ShipStructure {
    /**
     * Only parts, dry cells, forward and rigging are stored; everything derived is recomputed by
     * the constructor on load. Rigging is an optional field, so data without it loads with no
     * lines.
     */
    public static final Codec<ShipStructure> CODEC = RecordCodecBuilder.create(i -> i.group(
            Part.CODEC.listOf().fieldOf("parts").forGetter(ShipStructure::parts),
            BlockPos.CODEC.listOf().fieldOf("dry_cells").forGetter(s -> java.util.List.copyOf(s.dryCells())),
            Direction.CODEC.fieldOf("forward").forGetter(ShipStructure::forward),
            Rigging.Line.CODEC.listOf().optionalFieldOf("rigging", java.util.List.of())
                    .forGetter(ShipStructure::rigging)
    ).apply(i, (parts, dry, forward, rigging) -> new ShipStructure(parts, Set.copyOf(dry), forward, rigging)));

    /**
     * What the client has to know to draw this ship: its blocks, dry cells, rigging and which way is
     * forward. Block entities are left out.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShipStructure> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public ShipStructure decode(RegistryFriendlyByteBuf buf) {
                    // Reads must follow the exact order encode writes: forward, parts, dry cells,
                    // then rigging.
                    Direction forward = Direction.from3DDataValue(buf.readVarInt());
                    int n = buf.readVarInt();
                    List<Part> parts = new ArrayList<>(n);
                    for (int i = 0; i < n; i++) {
                        BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
                        // Block entities aren't sent, so every decoded part has an empty block
                        // entity.
                        parts.add(new Part(pos, Block.stateById(buf.readVarInt()), Optional.empty()));
                    }
                    int d = buf.readVarInt();
                    Set<BlockPos> dry = new HashSet<>(d);
                    for (int i = 0; i < d; i++) dry.add(BlockPos.STREAM_CODEC.decode(buf));
                    int r = buf.readVarInt();
                    List<Rigging.Line> rigging = new ArrayList<>(r);
                    for (int i = 0; i < r; i++)
                        rigging.add(new Rigging.Line(BlockPos.of(buf.readLong()), BlockPos.of(buf.readLong())));
                    return new ShipStructure(parts, dry, forward, rigging);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, ShipStructure structure) {
                    buf.writeVarInt(structure.forward.get3DDataValue());
                    buf.writeVarInt(structure.parts.size());
                    for (Part part : structure.parts) {
                        BlockPos.STREAM_CODEC.encode(buf, part.pos());
                        // States travel as global numeric ids, so both sides must share the same
                        // block state registry for stateById to map them back.
                        buf.writeVarInt(Block.getId(part.state()));
                    }
                    buf.writeVarInt(structure.dryCells.size());
                    for (BlockPos cell : structure.dryCells) BlockPos.STREAM_CODEC.encode(buf, cell);
                    buf.writeVarInt(structure.rigging.size());
                    for (Rigging.Line line : structure.rigging) {
                        buf.writeLong(line.a().asLong());
                        buf.writeLong(line.b().asLong());
                    }
                }
            };

    private final List<Part> parts;
    /** Parts by position, for lookups without scanning the list. */
    private final Map<BlockPos, Part> partsByPos;
    /** World-space (i.e. already shifted to the part's position) collision shapes, filled lazily. */
    private final Map<BlockPos, VoxelShape> collisionShapes = new ConcurrentHashMap<>();
    /** Block light spread over the ship, filled lazily. */
    private volatile @Nullable Map<BlockPos, Integer> blockLight;
    private final Set<BlockPos> dryCells;
    private final Direction forward;
    private final List<Rigging.Line> rigging;

    /** Computed once in the constructor. */
    private final double mass;
    private final net.minecraft.world.phys.Vec3 centerOfMass;
    private final java.util.List<Element> elements;
    private final double totalDisplacement;
    private final double pitchInertia;
    private final double rollInertia;
    private final double yawInertia;
    private final int sailCount;
    private final AABB bounds;
    private final double length;

    /**
     * blockEntity holds saved block-entity data, or is empty for blocks without any and for parts
     * decoded from the network.
     */
    public record Part(BlockPos pos, BlockState state, Optional<CompoundTag> blockEntity) {
        static final Codec<Part> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("pos").forGetter(Part::pos),
                BlockState.CODEC.fieldOf("state").forGetter(Part::state),
                CompoundTag.CODEC.optionalFieldOf("block_entity").forGetter(Part::blockEntity)
        ).apply(i, Part::new));
    }

    public ShipStructure(List<Part> parts, Set<BlockPos> dryCells, Direction forward) {
        // Builds a structure with no rigging lines.
        this(parts, dryCells, forward, List.of());
    }

    public ShipStructure(List<Part> parts, Set<BlockPos> dryCells, Direction forward, List<Rigging.Line> rigging) {
        this.rigging = List.copyOf(rigging);
        // An empty part list throws, so withBlocks and withoutParts return null instead of
        // building an empty structure.
        if (parts.isEmpty()) throw new IllegalArgumentException("A ship needs at least one block");
        this.parts = List.copyOf(parts);
        Map<BlockPos, Part> byPos = new java.util.HashMap<>();
        // If two parts share a position, the map keeps the later one while the list keeps both.
        for (Part part : parts) byPos.put(part.pos(), part);
        this.partsByPos = Map.copyOf(byPos);
        this.dryCells = Set.copyOf(dryCells);
        this.forward = forward;

        // Mass, centre of mass and bounds, from each part's volume and density (see ShipDensity).
        double totalMass = 0, cx = 0, cy = 0, cz = 0;
        // Per-part mass and displacement are kept so the element loop below doesn't call
        // ShipDensity again.
        double[] partMass = new double[parts.size()];
        double[] partDisplacement = new double[parts.size()];
        AABB bounds = null;
        for (int i = 0; i < parts.size(); i++) {
            Part part = parts.get(i);
            partDisplacement[i] = ShipDensity.volume(part.state());
            partMass[i] = partDisplacement[i] * ShipDensity.density(part.state());
            totalMass += partMass[i];
            // Positions are weighted at block centres, hence the +0.5 on each coordinate.
            cx += partMass[i] * (part.pos().getX() + 0.5);
            cy += partMass[i] * (part.pos().getY() + 0.5);
            cz += partMass[i] * (part.pos().getZ() + 0.5);
            AABB box = new AABB(part.pos());
            bounds = bounds == null ? box : bounds.minmax(box);
        }
        this.mass = totalMass;
        this.centerOfMass = new net.minecraft.world.phys.Vec3(cx / totalMass, cy / totalMass, cz / totalMass);
        // countSails reads partsByPos, so it has to run after that map is assigned.
        this.sailCount = countSails();
        this.bounds = bounds;

        // Every part displaces water; a lowered gangplank is marked not solid, so it is left out of
        // the inertia below.
        var elements = new java.util.ArrayList<Element>();
        double displacement = 0;
        for (int i = 0; i < parts.size(); i++) {
            // Every part still adds its displacement; solid only decides whether it counts toward
            // inertia.
            boolean solid = !GangplankBlock.isLowered(parts.get(i).state());
            elements.add(new Element(net.minecraft.world.phys.Vec3.atCenterOf(parts.get(i).pos())
                    .subtract(centerOfMass), partMass[i], partDisplacement[i], solid));
            displacement += partDisplacement[i];
        }

        // Dry cells displace a full block of water but weigh nothing.
        for (BlockPos pos : dryCells) {
            // A dry cell has zero mass and is never solid, so it adds buoyancy but no inertia.
            elements.add(new Element(net.minecraft.world.phys.Vec3.atCenterOf(pos).subtract(centerOfMass), 0, 1.0, false));
            displacement += 1.0;
        }
        this.elements = java.util.List.copyOf(elements);
        this.totalDisplacement = displacement;

        // Moments of inertia about the ship's own axes, from the solid elements, and the length
        // along the keel.
        var fwd = forwardVector();
        var lat = lateralVector();
        double pitch = 0, roll = 0, yaw = 0, extentForward = 0;
        for (Element e : elements) {
            if (!e.solid()) continue;
            // Each inertia sums mass times the squared distance from its axis. For example, an
            // element of mass 2 at f 3, l 1, up -2 adds 26 to pitch, 10 to roll and 20 to yaw.
            double f = e.offset().dot(fwd), l = e.offset().dot(lat), up = e.offset().y;
            pitch += e.mass() * (f * f + up * up);
            roll += e.mass() * (l * l + up * up);
            yaw += e.mass() * (f * f + l * l);
            extentForward = Math.max(extentForward, Math.abs(f));
        }
        // A one-block ship sits at its own centre of mass, so every sum is 0. The floor keeps each
        // inertia at a quarter of the mass or more.
        double floor = totalMass * 0.25; // lower bound for each inertia
        this.pitchInertia = Math.max(pitch, floor);
        this.rollInertia = Math.max(roll, floor);
        this.yawInertia = Math.max(yaw, floor);
        // Offsets are measured to block centres. Solid blocks at -2 and +3 along the keel give 6,
        // and a single block gives the minimum of 1.
        this.length = Math.max(1, extentForward * 2);
    }

    /** Counts wool blocks (at y ≥ 1) whose column of wool below ends in open space rather than on
     *  another part of the ship. */
    private int countSails() {
        int count = 0;
        for (Part part : parts) {
            // Wool below y 1 is never a sail.
            if (!part.state().is(BlockTags.WOOL) || part.pos().getY() < 1) continue;
            BlockPos below = part.pos().below();
            // Walks down through wool that belongs to the ship until it reaches a cell that isn't
            // ship wool.
            while (partsByPos.containsKey(below) && partsByPos.get(below).state().is(BlockTags.WOOL))
                below = below.below();
            // The column counts only if it hangs over empty ship space, not over another part.
            // Each wool block in a hanging column counts by itself, so a free three-block column
            // gives 3.
            if (!partsByPos.containsKey(below)) count++;
        }
        return count;
    }

    /** One block or dry cell, in ship space (origin: centre of mass). */
    public record Element(net.minecraft.world.phys.Vec3 offset, double mass, double displacement, boolean solid) {}

    public List<Part> parts() {
        return parts;
    }

    public Set<BlockPos> dryCells() {
        return dryCells;
    }

    public Direction forward() {
        return forward;
    }

    public double mass() { return mass; }

    public net.minecraft.world.phys.Vec3 centerOfMass() { return centerOfMass; }

    public List<Element> elements() { return elements; }

    public double totalDisplacement() { return totalDisplacement; }

    public double pitchInertia() { return pitchInertia; }
    public double rollInertia() { return rollInertia; }
    public double yawInertia() { return yawInertia; }

    public int sailCount() { return sailCount; }

    public AABB bounds() { return bounds; }

    /** Twice the furthest solid block's distance from the centre of mass along the keel, at least 1. */
    public double length() { return length; }

    /** Forward along the ship's grid, horizontal. */
    public net.minecraft.world.phys.Vec3 forwardVector() {
        // Unit length on x or z for a horizontal forward.
        return new net.minecraft.world.phys.Vec3(forward.getStepX(), 0, forward.getStepZ());
    }

    /** Across the ship (port → starboard on the cardinal components), horizontal. */
    public net.minecraft.world.phys.Vec3 lateralVector() {
        // UP × forward, negated. For example, forward south (0,0,1) gives (1,0,0), negated to
        // (-1,0,0), which is west, on the right-hand side facing south.
        return new net.minecraft.world.phys.Vec3(0, 1, 0).cross(forwardVector()).scale(-1);
    }

    /** Replaces a single part's state, keeping everything else. If {@code pos} is not part of the
     *  ship, the result holds the same parts. Note: a part's block entity is kept as-is even when its
     *  new state is a different block ({@code withBlocks} drops it). */
    public ShipStructure withState(BlockPos pos, BlockState newState) {
        java.util.List<Part> replaced = new java.util.ArrayList<>(parts.size());
        for (Part part : parts)
            replaced.add(part.pos().equals(pos) ? new Part(part.pos(), newState, part.blockEntity()) : part);
        return new ShipStructure(replaced, dryCells, forward, rigging);
    }

    /**
     * Replaces any number of parts' states and adds new parts. Setting a cell to air
     * {@linkplain Part drops} the part.
     *
     * @return {@code null} when nothing would be left. Never an empty structure.
     */
    public @Nullable ShipStructure withBlocks(Map<BlockPos, BlockState> changes) {
        var next = new java.util.ArrayList<Part>(parts.size() + changes.size());
        for (Part part : parts) {
            BlockState replacement = changes.get(part.pos());
            if (replacement == null) { next.add(part); continue; }
            // Air drops the part. The block entity is kept only while the block type stays the
            // same: a chest turned to face another way keeps it, a chest turned into a barrel
            // loses it.
            if (!replacement.isAir()) next.add(new Part(part.pos(), replacement,
                    replacement.is(part.state().getBlock()) ? part.blockEntity() : Optional.empty()));
        }
        changes.forEach((pos, state) -> {
            // Changes at cells with no part add new parts, and air there is ignored. immutable()
            // guards against a mutable position used as a key.
            if (!partsByPos.containsKey(pos) && !state.isAir()) next.add(new Part(pos.immutable(), state, Optional.empty()));
        });
        if (next.isEmpty()) return null;
        // Any changed cell stops being a dry cell.
        var dry = new java.util.HashSet<>(dryCells);
        // Every changed position leaves the dry set, even air or a cell that had no part.
        dry.removeAll(changes.keySet());
        return new ShipStructure(next, dry, forward, rigging);
    }

    /** Drops the given parts, keeping dry cells and everything else. {@code null} when nothing's
     *  left. */
    public @Nullable ShipStructure withoutParts(Set<BlockPos> gone) {
        java.util.List<Part> remaining = new java.util.ArrayList<>(parts.size());
        for (Part part : parts)
            if (!gone.contains(part.pos())) remaining.add(part);
        // Dry cells under removed parts are kept, and rigging is kept unchanged.
        return remaining.isEmpty() ? null
                : new ShipStructure(remaining, dryCells, forward, rigging);
    }

    /** Replaces the dry cells, keeping the hull. */
    public ShipStructure withDryCells(Set<BlockPos> dry) {
        return new ShipStructure(parts, dry, forward, rigging);
    }

    /** The same ship with different rigging. */
    public ShipStructure withRigging(java.util.List<Rigging.Line> lines) {
        return new ShipStructure(parts, dryCells, forward, lines);
    }

    public List<Rigging.Line> rigging() { return rigging; }

    /** The same blueprint, re-based: everything shifted so {@code origin} becomes (0,0,0), with
     *  {@code forward} set afresh. Block entities ride along unchanged. */
    public ShipStructure movedTo(BlockPos origin, Direction forward) {
        var moved = new java.util.ArrayList<Part>(parts.size());
        for (Part part : parts)
            moved.add(new Part(part.pos().subtract(origin), part.state(), part.blockEntity()));
        Set<BlockPos> movedDry = new java.util.HashSet<>();
        for (BlockPos dry : dryCells) movedDry.add(dry.subtract(origin));
        // Rigging endpoints are shifted by the same origin, so lines stay attached to the same
        // blocks.
        var movedRigging = rigging.stream().map(line -> line.moved(pos -> pos.subtract(origin))).toList();
        return new ShipStructure(moved, movedDry, forward, movedRigging);
    }

    /** Attaches captured block-entity data to the parts that have it. */
    public ShipStructure withBlockEntities(Map<BlockPos, CompoundTag> byPos) {
        // An empty map returns this same instance, skipping a rebuild.
        if (byPos.isEmpty()) return this;
        var enriched = new java.util.ArrayList<Part>(parts.size());
        for (Part part : parts) {
            CompoundTag tag = byPos.get(part.pos());
            // Tags for positions without a part are ignored; parts with no tag in the map keep the
            // one they had.
            enriched.add(tag == null ? part : new Part(part.pos(), part.state(), Optional.of(tag)));
        }
        return new ShipStructure(enriched, dryCells, forward, rigging);
    }

    /** The block light at {@code pos}, spread over the whole ship once and then cached. */
    public int blockLight(BlockPos pos) {
        Map<BlockPos, Integer> map = blockLight;
        if (map == null) this.blockLight = map = ShipLight.spread(this); // racing readers spread twice, no harm
        // Cells the spread never reached read as 0.
        return map.getOrDefault(pos, 0);
    }

    public @Nullable Part partAt(BlockPos pos) {
        return partsByPos.get(pos);
    }

    public BlockState stateAt(BlockPos pos) {
        Part part = partsByPos.get(pos);
        // Positions with no part read as air rather than null.
        return part == null ? Blocks.AIR.defaultBlockState() : part.state();
    }

    /**
     * The shape this block contributes to the ship's local collision, already moved to its
     * position; empty where the ship has no part.
     */
    public VoxelShape collisionShape(BlockPos pos) {
        Part part = partsByPos.get(pos);
        if (part == null) return Shapes.empty();
        // The shape is taken at the origin and then moved, and it is cached under an immutable
        // copy of pos, since callers may pass a mutable position.
        return collisionShapes.computeIfAbsent(pos.immutable(),
                p -> part.state().getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO)
                        .move(p.getX(), p.getY(), p.getZ()));
    }
}
