package com.zenderio.client.kraken;

import com.zenderio.kraken.Kraken;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.phys.Vec3;

/** What the kraken's model is drawn from: her head's place, her facing, the mantle, and the beak's gape. */
public class KrakenRenderState extends EntityRenderState {
    /** Her head's offset from her position -- the submit works in that frame, not the world's. */
    public Vec3 head = Vec3.ZERO;
    /** Which way she faces. */
    public float yaw;
    /** Each mantle ring's tilt from vertical -- why she reads as bending and trailing. */
    public final float[] mantle = new float[Kraken.MANTLE_RINGS];
    /** Her age, for the sway of the mantle. */
    public float time;
    /** The beak's gape, 0 shut to open. */
    public float beak;
}
