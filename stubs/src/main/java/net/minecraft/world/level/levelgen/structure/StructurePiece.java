// Stand-in for Minecraft's StructurePiece: one part of a generated structure, with its box.
package net.minecraft.world.level.levelgen.structure;

public class StructurePiece {
    protected BoundingBox boundingBox;

    public StructurePiece(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }
}
