/*
 * Finds village structures from block positions. at looks through the village structure starts for
 * the chunk containing pos, and returns the first whose box, widened by MARGIN, holds pos
 * horizontally. near samples points 16 blocks apart across a square and keeps the village whose
 * box edge is closest. The id comes from the start's chunk, so one village found from different
 * positions gets the same id, and raid state is keyed on it.
 */
package com.zenderio.village;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.jspecify.annotations.Nullable;

/**
 * A village structure: its identity, type, bounds and how many pieces it has.
 *
 * <p>A village is addressed by its {@link #id}, the packed position of the chunk its structure start sits in.
 */
public record Village(long id, Identifier type, BoundingBox bounds, int pieces) {
    /** How far outside its bounds a block still counts as in the village. */
    private static final int MARGIN = 4;

    /** A village with at least this many pieces is large. */
    public static final int LARGE = 80;

    /** The village whose bounds, widened by {@link #MARGIN}, contain {@code pos}, or null. */
    public static @Nullable Village at(final ServerLevel level, final BlockPos pos) {
        // If the village tag is absent, no village is found rather than the call failing.
        final HolderSet<Structure> structures = level.registryAccess().lookupOrThrow(Registries.STRUCTURE).get(StructureTags.VILLAGE).orElse(null);
        if (structures == null) {
            return null;
        }
        // Converts block coordinates to chunk coordinates, which are what the structure lookup
        // takes.
        final int cx = SectionPos.blockToSectionCoord(pos.getX());
        final int cz = SectionPos.blockToSectionCoord(pos.getZ());
        for (final Holder<Structure> structure : structures) {
            for (final StructureStart start : level.structureManager().startsForStructure(cx, cz, structure.value())) {
                final BoundingBox box = start.getBoundingBox();
                // The test is horizontal only; y is ignored.
                if (pos.getX() >= box.minX() - MARGIN && pos.getX() <= box.maxX() + MARGIN &&
                        pos.getZ() >= box.minZ() - MARGIN && pos.getZ() <= box.maxZ() + MARGIN) {
                    // The registry key's identifier names the type. A holder without a key falls
                    // back to the default-namespace village.
                    final Identifier type = structure.unwrapKey().map(k -> k.identifier()).orElse(Identifier.withDefaultNamespace("village"));
                    // The packed chunk position of the start becomes the id.
                    return new Village(start.getChunkPos().pack(), type, box, start.getPieces().size());
                }
            }
        }
        return null;
    }

    /** The village whose bounds come nearest to {@code pos}, within {@code range} blocks, or null. */
    public static @Nullable Village near(final ServerLevel level, final BlockPos pos, final int range) {
        Village best = null;
        double bestDist = Double.MAX_VALUE;
        final Set<Long> seen = new HashSet<>();
        // Samples every 16 blocks from -range to range on each axis. A range of 48 gives offsets
        // -48, -32, -16, 0, 16, 32 and 48, which makes 49 samples.
        for (int dx = -range; dx <= range; dx += 16) {
            for (int dz = -range; dz <= range; dz += 16) {
                final Village here = at(level, pos.offset(dx, 0, dz));
                // seen.add returns false for a village already measured, so each village is
                // measured once.
                if (here == null || !seen.add(here.id())) {
                    continue;
                }
                // distance from pos to the bounds, not to the centre
                final BoundingBox box = here.bounds();
                // The distance on each axis is how far pos lies outside the box, and zero when
                // inside. For a box with x from 0 to 20, pos x 25 gives rx 5 and pos x 10 gives 0.
                final double rx = Math.max(0, Math.max(box.minX() - pos.getX(), pos.getX() - box.maxX()));
                final double rz = Math.max(0, Math.max(box.minZ() - pos.getZ(), pos.getZ() - box.maxZ()));
                final double dist = Math.sqrt(rx * rx + rz * rz);
                // Sample points reach the corners of the square, so a village can be found up to
                // about 1.41 times range away. Only those within range are kept.
                if (dist <= range && dist < bestDist) {
                    bestDist = dist;
                    best = here;
                }
            }
        }
        return best;
    }

    public boolean isLarge() {
        // Compares the piece count of the structure start with LARGE.
        return pieces >= LARGE;
    }

    public BlockPos center() {
        return bounds.getCenter();
    }

    /** The structure's path without its {@code village_} prefix. */
    public String kind() {
        final String path = type.getPath();
        // Turns "village_plains" into "plains". A path without the prefix is returned unchanged.
        return path.startsWith("village_") ? path.substring("village_".length()) : path;
    }

    /** Its translated name by kind, or "Village". */
    public Component name() {
        // The translation key is built from kind. "Village" is shown when no translation exists.
        return Component.translatableWithFallback("zenderio.village." + kind(), "Village");
    }
}
