// Stand-in for Minecraft's EntityRenderer: extracts an entity into a render state, then submits from it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRendererProvider.Context context;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.context = context;
    }

    public abstract S createRenderState();

    /** A fresh state filled from the entity. */
    public final S createRenderState(T entity, float partialTicks) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTicks);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTicks) {
        state.x = Mth.lerp(partialTicks, entity.xo, entity.getX());
        state.y = Mth.lerp(partialTicks, entity.yo, entity.getY());
        state.z = Mth.lerp(partialTicks, entity.zo, entity.getZ());
        Level level = entity.level();
        BlockPos at = BlockPos.containing(state.x, state.y + entity.getEyeHeight(), state.z);
        state.lightCoords = LightCoordsUtil.pack(level.getBrightness(LightLayer.BLOCK, at),
                level.getBrightness(LightLayer.SKY, at));
    }

    protected AABB getBoundingBoxForCulling(T entity, float partialTicks) {
        return entity.getBoundingBox();
    }

    /** Whether the entity's culling box meets the view box. */
    public boolean shouldRender(T entity, AABB view, float partialTicks) {
        // Only the box test is made here, whereas Minecraft's renderer also checks the entity's
        // render distance and culls against a frustum.
        return getBoundingBoxForCulling(entity, partialTicks).intersects(view);
    }

    /**
     * Submits nothing in this stub, whereas Minecraft's base renderer submits shared extras such
     * as the name tag here.
     */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
    }
}
