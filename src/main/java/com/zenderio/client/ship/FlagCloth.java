/*
 * Builds a waving flag each frame as a 16 by 4 grid of quads, with no stored cloth state. submit
 * places and turns the pole and turns breeze into droop and ripple amounts. It then emits four
 * corners per grid cell through corner, which takes each position from point and estimates a
 * normal from nearby points. rate gives callers a ripple speed for advancing the phase.
 */
package com.zenderio.client.ship;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zenderio.Yarr;
import com.zenderio.ship.FlagBlock;

import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

// A procedural flag mesh: hoisted at the pole and waving toward the free end, with no
// cloth simulation.
public final class FlagCloth {
	private static final Map<FlagBlock.Kind, Identifier> TEXTURES = Map.of(
			FlagBlock.Kind.JOLLY_ROGER, Yarr.id("textures/entity/jolly_roger.png"),
			FlagBlock.Kind.TATTERED_JOLLY_ROGER, Yarr.id("textures/entity/tattered_jolly_roger.png"),
			FlagBlock.Kind.MERCHANT_ENSIGN, Yarr.id("textures/entity/merchant_ensign.png")
	);

	/** How far the cloth reaches from the pole, in blocks. */
	private static final float FLY = 2.0F;
	/** Height of the cloth along the pole, in blocks. */
	private static final float HOIST = 1.25F;
	/** Portion of the texture height the flag occupies. */
	private static final float TEXTURE_ROWS = 0.625F;
	/**
	 * Cells along the fly and down the hoist, 64 quads per flag.
	 */
	private static final int ACROSS = 16;
	private static final int DOWN = 4;

	/** How strongly gravity drags the tip down when the air is still, in radians. */
	private static final float LIMP_DROOP = 1.25F;

	/** Breeze used for flags that fly in a light, steady air. */
	public static final float LIGHT_AIR = 0.45F;

	/** Ripple speed for a given breeze. */
	public static float rate(float breeze) {
		return 0.4F + 0.85F * breeze;
	}

	private FlagCloth() {}

	/**
	 * Submits one flag. Calm is a limp rag; a full breeze a flying ensign.
	 *
	 * @param breeze  0 when calm, 1 at full strength
	 * @param phase   continuous ripple phase
	 */
	public static void submit(
			PoseStack poseStack,
			SubmitNodeCollector node,
			FlagBlock.Kind kind,
			Direction facing,
			float airYaw,
			float breeze,
			float phase,
			int light
	) {
		poseStack.pushPose();
		// Move to the pole at the top of the block and turn the cloth away from the facing.
		poseStack.translate(0.5F - 0.5F * facing.getStepX(), 1.0F, 0.5F - 0.5F * facing.getStepZ());
		// North gives atan2(1, 0) = pi/2, and a Y turn of pi/2 sends local +x, the fly direction,
		// to -z, so the cloth runs along the facing before airYaw is added.
		float base = (float) Math.atan2(-facing.getStepZ(), facing.getStepX());
		poseStack.rotate(new Quaternionf().rotateY(base + airYaw));

		// A full breeze of 1 gives no droop and calm gives the full 1.25 radians. LIGHT_AIR 0.45
		// gives droop 0.6875 and ripple 0.1105.
		float droop = LIMP_DROOP * (1.0F - breeze);
		float ripple = 0.07F + 0.09F * breeze;

		node.submitCustomGeometry(poseStack, RenderTypes.entityCutoutNoCull(TEXTURES.get(kind)), (pose, buffer) -> {
			for (int x = 0; x < ACROSS; x++) {
				for (int y = 0; y < DOWN; y++) {
					float u0 = (float) x / ACROSS;
					float u1 = (float) (x + 1) / ACROSS;
					float v0 = (float) y / DOWN;
					float v1 = (float) (y + 1) / DOWN;
					corner(buffer, pose, u0, v0, droop, ripple, phase, light);
					corner(buffer, pose, u0, v1, droop, ripple, phase, light);
					corner(buffer, pose, u1, v1, droop, ripple, phase, light);
					corner(buffer, pose, u1, v0, droop, ripple, phase, light);
				}
			}
		});
		poseStack.popPose();
	}

	private static void corner(
			VertexConsumer buffer,
			PoseStack.Pose pose,
			float u,
			float v,
			float droop,
			float ripple,
			float phase,
			int light
	) {
		float[] at = point(u, v, droop, ripple, phase);
		// Normal from the local flutter slope, or cutout cloth is lit as a flat card.
		float du = 0.02F;
		float[] along = point(Math.min(1, u + du), v, droop, ripple, phase);
		float[] below = point(u, Math.min(1, v + du), droop, ripple, phase);
		float[] back = point(Math.max(0, u - du), v, droop, ripple, phase);
		float[] above = point(u, Math.max(0, v - du), droop, ripple, phase);
		float ax = along[0] - back[0];
		float ay = along[1] - back[1];
		float az = along[2] - back[2];
		float bx = below[0] - above[0];
		float by = below[1] - above[1];
		float bz = below[2] - above[2];
		float nx = ay * bz - az * by;
		float ny = az * bx - ax * bz;
		float nz = ax * by - ay * bx;
		float magnitude = Mth.sqrt(nx * nx + ny * ny + nz * nz);
		// If the two tangents are parallel or vanish, the cross product is near zero, and local +z
		// is used as the normal.
		if (magnitude < 1.0e-6F) {
			nx = 0; ny = 0; nz = 1; magnitude = 1;
		}
		buffer.addVertex(pose, at[0], at[1], at[2])
				.setColor(0xFFFFFFFF)
				.setUv(u, v * TEXTURE_ROWS)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light)
				.setNormal(pose, nx / magnitude, ny / magnitude, nz / magnitude);
	}

	private static float[] point(float u, float v, float droop, float ripple, float phase) {
		// The fly hangs further than the top edge: that lag is what reads as drooping.
		float angle = droop * (0.6F + 0.4F * u);
		float out = FLY * u * Mth.cos(angle);
		float y = -HOIST * v - FLY * u * Mth.sin(angle);
		// The wave travels outward as phase rises, with 1.2 cycles across the fly and a shift of
		// 1.3 radians per unit down.
		float wave = Mth.sin(2 * Mth.PI * (1.2F * u - phase) + 1.3F * v);
		float depth = ripple * u * wave;
		return new float[]{out, y, depth};
	}
}
