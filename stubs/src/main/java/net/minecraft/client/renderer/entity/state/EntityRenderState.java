// Stand-in for Minecraft's EntityRenderState: what one entity is drawn from this frame.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    /** The entity's position, eased between its last two ticks. */
    public double x, y, z;
    /** Packed block and sky light at the entity. */
    public int lightCoords = 0xF000F0;
}
