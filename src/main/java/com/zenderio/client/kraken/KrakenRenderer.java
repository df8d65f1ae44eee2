/*
 * Draws the kraken each frame from one shared cube, scaled and placed as many blocks.
 * extractRenderState reads the entity once per frame into KrakenRenderState: her head offset,
 * facing, the tilt of each of seven mantle rings, her age and the beak's gape. submit then draws
 * from that state alone, inside one pose pushed at the head and turned to her facing: the head
 * bulb and cap, then the rings stacked below, the two beak jaws and the glowing eyes. The beak's
 * gape follows a repeating beat whose period shortens while any tentacle within 48 blocks is
 * hauling.
 */
package com.zenderio.client.kraken;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenderio.Yarr;
import com.zenderio.kraken.Kraken;
import com.zenderio.kraken.KrakenTentacle;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Unit;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Draws her from scaled boxes: a big head, a mantle of rings trailing below it, a two-jawed
 * beak that gulps on a beat, and glowing eyes.
 */
public class KrakenRenderer extends EntityRenderer<Kraken, KrakenRenderState> {
    private static final Identifier SKIN = Yarr.id("textures/entity/kraken_skin.png");
    private static final Identifier EYE = Yarr.id("textures/entity/kraken_eye.png");
    private static final Identifier BEAK = Yarr.id("textures/entity/kraken_beak.png");
    /** How far the beak opens at the full gulp, in radians off the shut beak. */
    private static final float BEAK_GAPE = 0.55F;
    /** One whole gulp, in ticks -- short and fast when she's hungry. */
    private static final float SNAP_TICKS = 45F;
    private static final float HUNGRY_SNAP_TICKS = 16F;
    /** One box: the head, the mantle, the beak, her eyes. Scaled per part. */
    private final Model.Simple box = new Model.Simple(new ModelPart(List.of(new ModelPart.Cube(
            0, 0, -8, 0, -8, 16, 16, 16,
            0, 0, 0, false, 64, 32, EnumSet.allOf(Direction.class))), Map.of()),
            RenderTypes::entityCutout);

    public KrakenRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public KrakenRenderState createRenderState() {
        return new KrakenRenderState();
    }

    @Override
    public void extractRenderState(Kraken kraken, KrakenRenderState state, float partialTicks) {
        super.extractRenderState(kraken, state, partialTicks);
        // Stored relative to the interpolated entity position, because the pose stack in submit
        // already starts there.
        state.head = kraken.headAt(partialTicks).subtract(state.x, state.y, state.z);
        state.yaw = kraken.facing(partialTicks);
        // Rings are numbered 1 to 7 for mantleLie but stored at array indices 0 to 6.
        for (int ring = 1; ring <= Kraken.MANTLE_RINGS; ring++) {
            state.mantle[ring - 1] = kraken.mantleLie(ring, partialTicks);
        }
        state.time = kraken.tickCount + partialTicks;
        // a nearby arm hauling means she's hungry, and the whole gulp comes faster
        boolean hungry = !kraken.level().getEntitiesOfClass(KrakenTentacle.class,
                        kraken.getBoundingBox().inflate(48.0),
                        arm -> arm.action() == KrakenTentacle.Action.HAULING)
                .isEmpty();
        // Example: at age 30 and not hungry, 30/45 gives phase 0.667, so the gape is
        // 0.55·sin(0.889·π/2), about 0.54, nearly open; if hungry, 30/16 gives 0.875, which falls
        // in the closing quarter, so the gape is 0.55·(1−0.5) = 0.275.
        float phase = (state.time / (hungry ? HUNGRY_SNAP_TICKS : SNAP_TICKS)) % 1F;
        // one beat per period: the beak opens over three quarters, then shuts back in the last quarter
        state.beak = phase < 0.75F ? BEAK_GAPE * Mth.sin(phase / 0.75F * Mth.HALF_PI)
                : BEAK_GAPE * (1F - (phase - 0.75F) / 0.25F);
    }

    @Override
    protected AABB getBoundingBoxForCulling(Kraken kraken, float partialTicks) {
        // around the head, widened and stretched down to cover the trailing mantle
        Vec3 head = kraken.headAt(partialTicks);
        double mantle = 12.08;
        // Culling uses the head from the entity, not her bounding box, so the kraken is not culled
        // while her head and mantle are on screen.
        return new AABB(head, head).inflate(3.5 + mantle, 4.0, 3.5 + mantle)
                .expandTowards(0.0, -mantle, 0.0);
    }

    @Override
    public void submit(KrakenRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        super.submit(state, poseStack, collector, camera);
        float width = 5.0F;
        poseStack.pushPose();
        poseStack.translate(state.head.x, state.head.y, state.head.z);
        // her head turns the way she faces, and her mantle trails from it
        poseStack.rotate(new Quaternionf().rotateY(state.yaw));
        // Everything from here is in the head's turned frame, so each offset is relative to the
        // head and follows her yaw.
        part(poseStack, collector, state, 0, -2, 0, width, 4.0F, width * 0.9F); // head bulb
        part(poseStack, collector, state, 0, 2, 0, width * 0.8F, 0.8F, width * 0.75F); // thin head cap
        // each mantle ring is a single slab, stepped down and astern by its lie and tipped by it
        double y = -2.0D, astern = 0.0D;
        // y and astern add up ring by ring, so each ring sits 1.44 further along a line tipped by
        // its own lie from where the last one ended. For example, a lie of 0.5 steps down by 1.26
        // and astern by 0.69, and every ring below keeps that shift.
        for (int i = 1; i <= Kraken.MANTLE_RINGS; i++) {
            float lie = state.mantle[i - 1];
            float ringWidth = Kraken.ringWidth(i);
            y -= Kraken.RING_LENGTH * Math.cos(lie);
            astern += Kraken.RING_LENGTH * Math.sin(lie);
            // a sway that grows with each ring further down the mantle
            double sway = Math.sin(state.time * 0.05D - i * 0.6D) * 0.25D * i;
            // The push keeps each ring's sway and tilt from carrying into the next ring, whose
            // place is computed afresh from y and astern.
            poseStack.pushPose();
            poseStack.translate(sway, y, astern);
            poseStack.rotate(new Quaternionf().rotateX(-lie));
            part(poseStack, collector, state, 0, 0, 0, ringWidth, 1.6F, ringWidth);
            poseStack.popPose();
        }
        // her beak: two jaws hinged on top of the head, swung apart by the gape
        for (int side = -1; side <= 1; side += 2) {
            poseStack.pushPose();
            poseStack.translate(0, 2.7, 0);
            // The two jaws turn opposite ways about x, and the extra 0.05 keeps them slightly
            // apart even when the gape is 0.
            poseStack.rotate(new Quaternionf().rotateX(side * (state.beak + 0.05F)));
            // This shift comes after the rotation, so it moves the jaw along its own tilted frame
            // and separates the two hinges.
            poseStack.translate(0, 0, side * 0.32);
            // the jaw's thick base, tapering to the tip
            beakPart(poseStack, collector, state, 0, 0, 0, 1.2F, 1.1F, 0.62F);
            // The upper blocks step by −side in z, so each jaw's tip leans back toward the middle
            // as it narrows.
            beakPart(poseStack, collector, state, 0, 1.05, -side * 0.12, 0.8F, 0.7F, 0.45F);
            beakPart(poseStack, collector, state, 0, 1.65, -side * 0.24, 0.45F, 0.35F, 0.3F);
            poseStack.popPose();
        }
        // her eyes, drawn glowing on each flank
        for (int side = -1; side <= 1; side += 2) {
            poseStack.pushPose();
            // Placed just beyond half the head width, 0.02 proud of the flank, so the eye does not
            // share a plane with the skin.
            poseStack.translate(side * (width / 2.0F + 0.02), -1.4, -0.4);
            poseStack.scale(0.15F, 1.8F, 2.2F); // a stretched slit in the flank
            // The eyes render type draws the texture as a glow that does not darken with light
            // level.
            collector.submitModel(box, Unit.INSTANCE, poseStack, RenderTypes.eyes(EYE), state.lightCoords,
                    OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
        // Closes the head pose pushed before the head was placed, leaving the stack as submit
        // received it.
        poseStack.popPose();
    }

    /** One beak block: the shared cube, scaled into a slab with the beak texture. */
    private void beakPart(PoseStack poseStack, SubmitNodeCollector collector, KrakenRenderState state, double x, double y, double z, float w, float h, float d) {
        // Push and pop keep this block's scale from leaking into the caller's later offsets.
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        poseStack.scale(w, h, d);
        collector.submitModel(box, Unit.INSTANCE, poseStack, RenderTypes.entityCutout(BEAK),
                state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    /** One body block: the shared cube, scaled into a slab. */
    private void part(PoseStack poseStack, SubmitNodeCollector collector, KrakenRenderState state, double x, double y, double z, float w, float h, float d) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        poseStack.scale(w, h, d);
        // Same as beakPart but with the skin texture; every body block goes through here.
        collector.submitModel(box, Unit.INSTANCE, poseStack, RenderTypes.entityCutout(SKIN),
                state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }
}
