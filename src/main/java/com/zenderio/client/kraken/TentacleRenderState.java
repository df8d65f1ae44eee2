package com.zenderio.client.kraken;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.phys.Vec3;

/**
 * What a tentacle is drawn from this frame: the curve, as offsets from its own position, the
 * radii along it, and which way each segment bows.
 */
public class TentacleRenderState extends EntityRenderState {
    /** The chain of points this frame, relative to its own position. Empty means nothing to draw. */
    public Vec3[] points = new Vec3[0];
    /** Whether the arm flashes hurt. */
    public boolean hurt;
    /** Each point's radius -- how the arm tapers. */
    public float[] radii = new float[0];
    /** The direction the segments bow toward by default. */
    public Vec3 inward = new Vec3(1, 0, 0);
    /** Each coiled segment's inward override, toward the coil centre; null where there's none. */
    public Vec3[] coilInward = new Vec3[0];
}
