// Stand-in for Minecraft's RenderTypes: factories for the render types the mod draws with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public class RenderTypes {
    private static final RenderType WATER_MASK = new RenderType("water_mask", null);

    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    /** Like entityCutout, but both faces are drawn: for single-sided cloth seen from either side. */
    public static RenderType entityCutoutNoCull(Identifier texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType eyes(Identifier texture) {
        return new RenderType("eyes", texture);
    }

    public static RenderType waterMask() {
        return WATER_MASK;
    }
}
