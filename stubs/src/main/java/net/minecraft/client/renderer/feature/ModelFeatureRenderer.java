// Stand-in for Minecraft's ModelFeatureRenderer: only its crumbling overlay type is used.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    /** The breaking stage shown over a block entity, 0 to 9. */
    public record CrumblingOverlay(int progress) {
    }
}
