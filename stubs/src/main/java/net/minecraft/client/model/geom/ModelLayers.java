// Stand-in for Minecraft's ModelLayers: the known layers and how each is built.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.object.bell.BellModel;
import net.minecraft.resources.Identifier;

public class ModelLayers {
    public static final ModelLayerLocation BELL = new ModelLayerLocation(Identifier.withDefaultNamespace("bell"), "main");

    private static final Map<ModelLayerLocation, Supplier<ModelPart>> DEFINITIONS = Map.of(BELL, BellModel::createBodyLayer);

    /** Builds a fresh root part for the layer. */
    public static ModelPart bake(ModelLayerLocation layer) {
        Supplier<ModelPart> definition = DEFINITIONS.get(layer);
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return definition.get();
    }
}
