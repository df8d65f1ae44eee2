/*
 * Draws each kraken tentacle as a chain of stretched boxes, one per pair of neighbouring curve
 * points. extractRenderState copies the entity's curve for this frame, as offsets from the entity,
 * along with a radius per point, the hurt flag, a default inward direction and, for coiled
 * segments, a per-segment inward that points toward the coil centre. submit walks the segments. It
 * uses facing to turn each box so that +y runs from one point to the next and +z leans toward that
 * segment's inward, then scales the box to the segment's length and the arm's thickness there.
 * Culling uses the same curve, so the arm stays visible wherever it reaches.
 */
package com.zenderio.client.kraken;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenderio.Yarr;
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
import net.minecraft.util.Unit;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws each arm as a chain of scaled boxes along its curve. Each box's +y runs along the
 * curve, and its +z faces toward the inward direction.
 */
public class TentacleRenderer extends EntityRenderer<KrakenTentacle, TentacleRenderState> {
    private static final Identifier TEXTURE = Yarr.id("textures/entity/kraken_tentacle.png");

    private final Model.Simple segment = new Model.Simple(new ModelPart(List.of(new ModelPart.Cube(
            0, 0, -8, 0, -8, 16, 16, 16,
            0, 0, 0, false, 64, 32, EnumSet.allOf(Direction.class))), Map.of()),
            RenderTypes::entityCutout);

    public TentacleRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public TentacleRenderState createRenderState() {
        return new TentacleRenderState();
    }

    @Override
    public void extractRenderState(KrakenTentacle tentacle, TentacleRenderState state, float partialTicks) {
        super.extractRenderState(tentacle, state, partialTicks);
        Vec3[] curve = tentacle.curve(partialTicks);
        // With no curve the points are emptied, so the submit loop draws nothing; the other arrays
        // are left as they were and are not read.
        if (curve == null) {
            state.points = new Vec3[0];
            return;
        }
        Vec3 origin = new Vec3(state.x, state.y, state.z);
        state.points = new Vec3[curve.length];
        state.radii = new float[curve.length];
        for (int i = 0; i < curve.length; i++) {
            state.points[i] = curve[i].subtract(origin);
            state.radii[i] = tentacle.radius(i, curve.length);
        }
        state.hurt = tentacle.hurtFlash > 0;
        state.inward = tentacle.inward(partialTicks);
        // coiled segments bow toward the coil centre instead; while coiling the full direction is
        // used, otherwise only its horizontal part
        Vec3 centre = tentacle.coilCentre(partialTicks);
        boolean roundHer = tentacle.action() == KrakenTentacle.Action.COILING;
        state.coilInward = new Vec3[curve.length];
        // Segment i runs from point i to point i+1, so the last point starts no segment. With no
        // coil centre, every entry stays null and the default inward is used.
        for (int i = 0; centre != null && i + 1 < curve.length; i++) {
            if (!tentacle.isCoiled(i, curve.length)) continue;
            Vec3 middle = curve[i].add(curve[i + 1]).scale(0.5);
            // Unless she is actively coiling, the vertical part is dropped, so the segment bows
            // toward the centre only sideways.
            Vec3 in = new Vec3(centre.x - middle.x, roundHer ? centre.y - middle.y : 0, centre.z - middle.z);
            // A middle point on top of the centre gives no usable direction, so that segment falls
            // back to the default inward.
            state.coilInward[i] = in.lengthSqr() < 1.0E-6 ? null : in.normalize();
        }
    }

    @Override
    protected AABB getBoundingBoxForCulling(KrakenTentacle tentacle, float partialTicks) {
        Vec3[] curve = tentacle.curve(partialTicks);
        // Grows the box to hold every curve point, padded by 1, so a long or curled arm is not
        // culled when its entity position is off screen.
        if (curve == null) return super.getBoundingBoxForCulling(tentacle, partialTicks);
        AABB box = new AABB(curve[0], curve[0]);
        for (Vec3 point : curve) box = box.minmax(new AABB(point, point));
        return box.inflate(1.0);
    }

    /**
     * A frame whose +y runs along the curve and whose +z faces toward inward, with inward's
     * component along the curve removed.
     */
    private static Quaternionf facing(Vec3 along, Vec3 inward) {
        Vector3f y = along.toVector3f();
        // Removes inward's part along the curve. For example, along (0,1,0) and inward (1,0.5,0)
        // leave z = (1,0,0), and then x = y×z = (0,0,−1).
        Vector3f z = inward.toVector3f().sub(new Vector3f(y).mul(y.dot(inward.toVector3f())));
        if (z.lengthSquared() < 1.0E-6F) {
            // inward lies along the curve: no sideways left to face, so just align +y
            return new Quaternionf().rotationTo(new Vector3f(0, 1, 0), y);
        }
        z.normalize();
        Vector3f x = new Vector3f(y).cross(z);
        // The columns x, y and z send the box's own axes onto these directions, giving a
        // right-handed frame because x = y×z.
        return new Quaternionf().setFromNormalized(new Matrix3f(x, y, z));
    }

    @Override
    public void submit(TentacleRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        super.submit(state, poseStack, collector, camera);
        // OverlayTexture.v(true) selects the hurt tint, so the arm flashes red while hurtFlash is
        // above zero.
        int overlay = OverlayTexture.pack(OverlayTexture.u(0.0F), OverlayTexture.v(state.hurt));
        for (int i = 0; i + 1 < state.points.length; i++) {
            Vec3 from = state.points[i];
            Vec3 to = state.points[i + 1];
            Vec3 along = to.subtract(from);
            double length = along.length();
            // Two points closer than 1e-4 give no direction to normalise, so that segment is not
            // drawn.
            if (length < 1.0E-4) continue; // skip degenerate segments
            float thick = state.radii[i] * 2.0F;
            poseStack.pushPose();
            poseStack.translate(from.x, from.y, from.z);
            // The bounds check covers a coilInward array shorter than points; any null entry means
            // the default inward.
            Vec3 inward = (i < state.coilInward.length && state.coilInward[i] != null) ? state.coilInward[i] : state.inward;
            poseStack.rotate(facing(along.scale(1.0 / length), inward));
            // stretched a little past the next joint, so the arm doesn't break at a seam
            poseStack.scale(thick, (float) length + thick * 0.3F, thick);
            collector.submitModel(segment, Unit.INSTANCE, poseStack, RenderTypes.entityCutout(TEXTURE),
                    state.lightCoords, overlay, 0);
            poseStack.popPose();
        }
    }
}
