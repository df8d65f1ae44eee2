// Stand-in for Minecraft's StructureManager: the structure starts placed in a level, found by chunk.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final ServerLevel level;
    private final List<StructureStart> starts = new ArrayList<>();

    public StructureManager(ServerLevel level) {
        this.level = level;
    }

    /** Records a generated structure (the stand-in generates none by itself). */
    public void addStart(StructureStart start) {
        starts.add(start);
    }

    /** The starts of that structure whose box reaches into the chunk. */
    public List<StructureStart> startsForStructure(int chunkX, int chunkZ, Structure structure) {
        List<StructureStart> found = new ArrayList<>();
        for (StructureStart start : starts) {
            if (start.getStructure() != structure || !start.isValid()) continue;
            BoundingBox box = start.getBoundingBox();
            if (box.intersects(chunkX << 4, chunkZ << 4, (chunkX << 4) + 15, (chunkZ << 4) + 15)) found.add(start);
        }
        return found;
    }
}
