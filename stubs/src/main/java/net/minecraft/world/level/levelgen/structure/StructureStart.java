// Stand-in for Minecraft's StructureStart: one generated structure: its kind, home chunk and pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = List.copyOf(pieces);
    }

    public Structure getStructure() {
        return structure;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    /** The box around every piece. */
    public BoundingBox getBoundingBox() {
        // Recomputed from pieces on each call; the game's caches it and lets the Structure adjust
        // it. Empty pieces throw NoSuchElementException here.
        BoundingBox first = pieces.getFirst().getBoundingBox();
        BoundingBox all = new BoundingBox(first.minX(), first.minY(), first.minZ(), first.maxX(), first.maxY(), first.maxZ());
        for (StructurePiece piece : pieces) {
            BoundingBox box = piece.getBoundingBox();
            all.encapsulate(new net.minecraft.core.BlockPos(box.minX(), box.minY(), box.minZ()));
            all.encapsulate(new net.minecraft.core.BlockPos(box.maxX(), box.maxY(), box.maxZ()));
        }
        return all;
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }
}
