// Stand-in for Minecraft's LevelRenderer: each frame extracts and submits the entities and block entities near the camera.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Each frame draws only entities in a fixed 128-block box and the block entities of a 9 by 9 chunk
 * square around the camera, then fires the collect-submits event. Minecraft's LevelRenderer also
 * draws terrain, sky, weather and particles, and culls by frustum; this stub does none of these.
 */
public class LevelRenderer {
    /** How far from the camera entities are drawn, in blocks. */
    private static final double VIEW = 128.0;
    /** Chunks either side of the camera whose block entities are drawn. */
    private static final int BLOCK_ENTITY_CHUNKS = 4;

    /** Squared distance from the camera within which a changed section is rebuilt at once. */
    private static final double URGENT_DISTANCE_SQR = 768.0;

    /** The sections the last frame rebuilt at once. */
    public final LongSet rebuiltAtOnce = new LongOpenHashSet();

    private final Minecraft minecraft;
    private final Map<EntityType<?>, EntityRenderer<?, ?>> entityRenderers;
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> blockEntityRenderers;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.entityRenderers = EntityRenderers.createEntityRenderers(
                new EntityRendererProvider.Context(minecraft.getModelManager()));
        this.blockEntityRenderers = BlockEntityRenderers.createBlockEntityRenderers(
                new BlockEntityRendererProvider.Context());
    }

    public void render(ClientLevel level, Camera camera, float partialTicks, PoseStack poseStack,
                       SubmitNodeCollector collector) {
        minecraft.levelExtractor.extractLevel(level, camera, partialTicks);
        LevelRenderState levelState = minecraft.levelExtractor.levelState();
        CameraRenderState cameraState = levelState.cameraRenderState;
        Vec3 cam = cameraState.pos;
        compileSections(cam);
        AABB view = new AABB(cam, cam).inflate(VIEW);
        List<Extracted<?>> states = new ArrayList<>();
        for (Entity entity : level.getEntities((Entity) null, view, e -> true)) {
            EntityRenderer<?, ?> renderer = entityRenderers.get(entity.getType());
            if (renderer != null) {
                Extracted<?> extracted = extract(renderer, entity, view, partialTicks);
                if (extracted != null) {
                    states.add(extracted);
                }
            }
        }
        for (Extracted<?> extracted : states) {
            poseStack.pushPose();
            EntityRenderState state = extracted.state();
            poseStack.translate(state.x - cam.x, state.y - cam.y, state.z - cam.z);
            extracted.submit(poseStack, collector, cameraState);
            poseStack.popPose();
        }
        int cx = SectionPos.blockToSectionCoord(cam.x);
        int cz = SectionPos.blockToSectionCoord(cam.z);
        for (int x = cx - BLOCK_ENTITY_CHUNKS; x <= cx + BLOCK_ENTITY_CHUNKS; x++) {
            for (int z = cz - BLOCK_ENTITY_CHUNKS; z <= cz + BLOCK_ENTITY_CHUNKS; z++) {
                for (BlockEntity blockEntity : List.copyOf(level.getChunk(x, z).getBlockEntities().values())) {
                    BlockEntityRenderer<?, ?> renderer = blockEntityRenderers.get(blockEntity.getType());
                    if (renderer != null) {
                        BlockPos pos = blockEntity.getBlockPos();
                        poseStack.pushPose();
                        poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
                        submitBlockEntity(renderer, blockEntity, partialTicks, poseStack, collector, cameraState);
                        poseStack.popPose();
                    }
                }
            }
        }
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext() {
            @Override
            public LevelRenderState levelState() {
                return levelState;
            }

            @Override
            public PoseStack poseStack() {
                return poseStack;
            }

            @Override
            public SubmitNodeCollector submitNodeCollector() {
                return collector;
            }
        });
    }

    /** Rebuilds every changed section: the urgent ones at once, in this frame; the rest on the builder threads. */
    private void compileSections(Vec3 camera) {
        // No section geometry is built here. The changed sections are only sorted into
        // rebuiltAtOnce and then dropped, whereas Minecraft's renderer rebuilds them, either at
        // once or on worker threads.
        rebuiltAtOnce.clear();
        for (long section : minecraft.levelExtractor.dirtySections) {
            if (rebuildsAtOnce(section, camera)) rebuiltAtOnce.add(section);
        }
        minecraft.levelExtractor.dirtySections.clear();
    }

    /** Whether a changed section is rebuilt at once: the game does so when its centre is near the camera. */
    private boolean rebuildsAtOnce(long section, Vec3 camera) {
        return new BlockPos(SectionPos.x(section) * 16 + 8, SectionPos.y(section) * 16 + 8, SectionPos.z(section) * 16 + 8)
                .distToCenterSqr(camera) < URGENT_DISTANCE_SQR;
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity, S extends BlockEntityRenderState> void submitBlockEntity(
            BlockEntityRenderer<?, ?> renderer, BlockEntity blockEntity, float partialTicks, PoseStack poseStack,
            SubmitNodeCollector collector, CameraRenderState camera) {
        BlockEntityRenderer<T, S> typed = (BlockEntityRenderer<T, S>) renderer;
        S state = typed.createRenderState();
        // The crumbling overlay is always null here, so a block entity being mined shows no
        // breaking stage, unlike in Minecraft.
        typed.extractRenderState((T) blockEntity, state, partialTicks, camera.pos, null);
        typed.submit(state, poseStack, collector, camera);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity, S extends EntityRenderState> Extracted<S> extract(
            EntityRenderer<?, ?> renderer, Entity entity, AABB view, float partialTicks) {
        EntityRenderer<T, S> typed = (EntityRenderer<T, S>) renderer;
        if (!typed.shouldRender((T) entity, view, partialTicks)) {
            return null;
        }
        return new Extracted<>(typed, typed.createRenderState((T) entity, partialTicks));
    }

    private record Extracted<S extends EntityRenderState>(EntityRenderer<?, S> renderer, S state) {
        void submit(PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
            renderer.submit(state, poseStack, collector, camera);
        }
    }
}
