/*
 * Turns straight segments into sagging square tubes. submit opens one cutout geometry batch for
 * all spans. span splits each span into pieces along a parabola from point and emits four side
 * faces per piece, whose corners sit on rings around the curve, while vertex writes the shared
 * attributes. A span's own light wins unless it is SHARED_LIGHT.
 */
package com.zenderio.client.ship;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zenderio.Yarr;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

// Sagging rope drawn as a four-sided closed tube, so it keeps its width from any angle.
public final class RopeLine {
	private static final Identifier TEXTURE = Yarr.id("textures/entity/rope.png");
	/** Half the tube's width, in blocks. */
	private static final float HALF_WIDTH = 0.03F;
	/**
	 * Sag is a 0.03 base plus 0.025 per block, so a 10-block rope hangs 0.28 lower at mid-span.
	 */
	private static final float SAG_PER_BLOCK = 0.025F;
	private static final float LEAST_SAG = 0.03F;

	/** Span light meaning: use the light passed to submit. */
	public static final int SHARED_LIGHT = -1;

	private RopeLine() {}

	public record Span(Vec3 from, Vec3 to, int light) {
		public Span(Vec3 from, Vec3 to) {
			this(from, to, SHARED_LIGHT);
		}
	}

	/** Coordinates passed in are whatever frame the caller's pose is in; this does no camera math of its own. */
	public static void submit(
			PoseStack poseStack,
			SubmitNodeCollector node,
			List<Span> spans,
			float sway,
			int light
	) {
		if (spans.isEmpty()) {
			return;
		}
		node.submitCustomGeometry(poseStack, RenderTypes.entityCutout(TEXTURE), (pose, buffer) -> {
			for (Span span : spans) {
				span(buffer, pose, span.from(), span.to(), sway, span.light() == SHARED_LIGHT ? light : span.light());
			}
		});
	}

	private static void span(VertexConsumer buffer, PoseStack.Pose pose, Vec3 from, Vec3 to, float sway, int light) {
		Vec3 along = to.subtract(from);
		double length = along.length();
		// Spans under a thousandth of a block are skipped, since they have no direction to build a
		// tube around.
		if (length < 1.0e-3) {
			return;
		}
		float sag = LEAST_SAG + SAG_PER_BLOCK * (float) length;

		// About two pieces per block, never fewer than four.
		int pieces = Math.max(4, Mth.ceil(length * 2));

		// Sway is a transverse offset that peaks at mid-span: a rope hangs straight at its
		// ends and gives at the belly, which is exactly the sag profile with a different amplitude.
		Vec3 side = along.cross(new Vec3(0, 1, 0));
		// A vertical rope makes the cross product zero, so world x is used as the side instead.
		side = side.lengthSqr() < 1.0e-6 ? new Vec3(1, 0, 0) : side.normalize();
		// Perpendicular to both the rope and the side, completing the tube's cross-section.
		Vec3 up = side.cross(along).normalize();

		// Sway is multiplied by length, so longer ropes swing further.
		Vec3 previous = point(from, along, side, 0, sag, sway * (float) length);
		for (int piece = 1; piece <= pieces; piece++) {
			float t = (float) piece / pieces;
			Vec3 next = point(from, along, side, t, sag, sway * (float) length);
			for (int face = 0; face < 4; face++) {
				// The same ring either side is what makes it joint-free.
				double a0 = face * (Math.PI / 2) + Math.PI / 4;
				double a1 = a0 + Math.PI / 2;
				Vec3 o0 = side.scale(Math.cos(a0) * HALF_WIDTH * 1.41).add(up.scale(Math.sin(a0) * HALF_WIDTH * 1.41));
				Vec3 o1 = side.scale(Math.cos(a1) * HALF_WIDTH * 1.41).add(up.scale(Math.sin(a1) * HALF_WIDTH * 1.41));
				// The face normal points out through the face centre, midway between its two
				// corners.
				Vec3 facing = o0.add(o1).normalize();
				// V advances along the rope so the texture follows its length.
				float v0 = ((piece - 1) % 2) * 0.5F;
				float v1 = v0 + 0.5F;
				vertex(buffer, pose, previous.add(o0), 0, v0, facing, light);
				vertex(buffer, pose, next.add(o0), 0, v1, facing, light);
				// Every face samples U from 0 to 0.25 of the texture width.
				vertex(buffer, pose, next.add(o1), 0.25F, v1, facing, light);
				vertex(buffer, pose, previous.add(o1), 0.25F, v0, facing, light);
			}
			previous = next;
		}
	}

	private static Vec3 point(Vec3 from, Vec3 along, Vec3 side, float t, float sag, float sway) {
		// Parabolic belly: zero at both ends, one at mid-span.
		float belly = 4 * t * (1 - t);
		return from.add(along.scale(t)).add(0, -sag * belly, 0).add(side.scale(sway * belly));
	}

	private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, Vec3 at, float u, float v, Vec3 facing, int light) {
		buffer.addVertex(pose, (float) at.x, (float) at.y, (float) at.z)
				.setColor(0xFFFFFFFF)
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light)
				.setNormal(pose, (float) facing.x, (float) facing.y, (float) facing.z);
	}
}
