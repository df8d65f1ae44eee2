// Stand-in for Minecraft's ModelPart: named children, each with a pose the animation sets.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import net.minecraft.core.Direction;

public final class ModelPart {
    public float xRot, yRot, zRot;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** Puts this part and every child back to the rest pose. */
    public void resetPose() {
        xRot = yRot = zRot = 0;
        children.values().forEach(ModelPart::resetPose);
    }

    /** One box of the model, in model pixels, with its texture offset and which faces show. */
    public record Cube(int xTexOffs, int yTexOffs, float minX, float minY, float minZ,
                       float dimensionX, float dimensionY, float dimensionZ,
                       float growX, float growY, float growZ, boolean mirror,
                       float xTexSize, float yTexSize, Set<Direction> visibleFaces) {
    }
}
