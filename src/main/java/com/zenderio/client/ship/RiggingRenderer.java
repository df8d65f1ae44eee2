/*
 * After each level extraction, collects every rigging line attached to full chunks within eight
 * chunks of the camera whose two ends are knots, and turns each into a world-space span carrying
 * its own light. The submit callback draws the stored list shifted by the camera position, so
 * world coordinates become camera-relative.
 */
package com.zenderio.client.ship;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenderio.ship.Rigging;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.SectionPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.Vec3;

// Draws the rigging lines stored on the loaded chunks around the camera.
public final class RiggingRenderer {
	/** Chunks either side of the viewer that may hold rigging in view. */
	private static final int RADIUS = 8;

	/**
	 * Replaced wholesale on each extraction and only read by the submit callback. It starts empty,
	 * so nothing draws before the first extraction.
	 */
	private static List<RopeLine.Span> spans = List.of();

	private RiggingRenderer() {}

	public static void init() {
		LevelRenderEvents.END_EXTRACTION.register((LevelExtractionContext context) ->
				spans = gather(context.level(), context.camera().position()));
		LevelRenderEvents.COLLECT_SUBMITS.register((LevelRenderContext context) -> {
			if (spans.isEmpty()) {
				return;
			}
			Vec3 camera = context.levelState().cameraRenderState.pos;
			PoseStack pose = context.poseStack();
			pose.pushPose();
			pose.translate(-camera.x, -camera.y, -camera.z);
			// Sway is 0, and each span carries its own packed light, so the shared light of 0 is
			// only a fallback.
			RopeLine.submit(pose, context.submitNodeCollector(), spans, 0, 0);
			pose.popPose();
		});
	}

	private static List<RopeLine.Span> gather(ClientLevel level, Vec3 camera) {
		List<RopeLine.Span> found = new ArrayList<>();
		int cx = SectionPos.blockToSectionCoord(camera.x);
		int cz = SectionPos.blockToSectionCoord(camera.z);
		// A radius of 8 covers a 17 by 17 square of chunks, 289 lookups per frame.
		for (int x = cx - RADIUS; x <= cx + RADIUS; x++) {
			for (int z = cz - RADIUS; z <= cz + RADIUS; z++) {
				// With load set to false, absent chunks come back null and are skipped rather than
				// loaded.
				var holder = level.getChunkSource().getChunk(x, z, ChunkStatus.FULL, false);
				LevelChunk chunk = holder instanceof LevelChunk c ? c : null;
				if (chunk == null || !chunk.hasAttached(Rigging.LINES)) {
					continue;
				}
				for (var line : chunk.getAttached(Rigging.LINES)) {
					// Only lines with a knot at both ends are drawn.
					BlockState a = level.getBlockState(line.a());
					BlockState b = level.getBlockState(line.b());
					Vec3 from = Rigging.knot(a);
					Vec3 to = Rigging.knot(b);
					if (from == null || to == null) {
						continue;
					}
					// Light the rope by the brighter of its two ends.
					int light = LightCoordsUtil.pack(
							Math.max(level.getBrightness(LightLayer.BLOCK, line.a()), level.getBrightness(LightLayer.BLOCK, line.b())),
							Math.max(level.getBrightness(LightLayer.SKY, line.a()), level.getBrightness(LightLayer.SKY, line.b()))
					);
					found.add(new RopeLine.Span(
							Vec3.atLowerCornerOf(line.a()).add(from),
							Vec3.atLowerCornerOf(line.b()).add(to),
							light
					));
				}
			}
		}
		return found;
	}
}
