// Stand-in for Minecraft's LevelExtractor: marks sections to redraw on block changes and extracts each frame's level state.
package net.minecraft.client.renderer.extract;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

public class LevelExtractor {
    /** Packed section positions whose geometry must be rebuilt. */
    public final LongSet dirtySections = new LongOpenHashSet();
    private final LevelRenderState levelState = new LevelRenderState();

    /** A block changed: its section and any section it touches are rebuilt. */
    public void blockChanged(BlockPos pos, int flags) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    dirtySections.add(SectionPos.asLong(SectionPos.blockToSectionCoord(pos.getX() + dx),
                            SectionPos.blockToSectionCoord(pos.getY() + dy),
                            SectionPos.blockToSectionCoord(pos.getZ() + dz)));
                }
            }
        }
    }

    public LevelRenderState levelState() {
        return levelState;
    }

    /** Fills this frame's level state from the camera, then lets END_EXTRACTION listeners read it. */
    public void extractLevel(ClientLevel level, Camera camera, float partialTicks) {
        levelState.cameraRenderState.pos = camera.position();
        LevelRenderEvents.END_EXTRACTION.invoker().endExtraction(new LevelExtractionContext() {
            @Override
            public ClientLevel level() {
                return level;
            }

            @Override
            public Camera camera() {
                return camera;
            }
        });
    }
}
