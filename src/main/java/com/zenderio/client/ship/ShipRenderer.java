/*
 * Turns a pirate ship entity into draw calls in two stages. extractRenderState copies everything a
 * frame needs into a ShipRenderState: the pose, per-part light, wheel turn, eased flag motion,
 * water mask slabs, hanging anchor, mooring spans, swinging bells and the mined part. submit then
 * reads only that state. It draws the yaw-only water mask and the upright anchor first, then the
 * parts, rigging and breaking overlay inside the ship's full rotation, offset by the centre of
 * mass. Block models, masked cells, rudder blades and rigging spans are cached per ShipStructure
 * object in weak maps, so they are rebuilt only when the ship holds a different structure object.
 */
package com.zenderio.client.ship;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenderio.ship.AnchorBlock;
import com.zenderio.ship.FlagBlock;
import com.zenderio.ship.HelmBlock;
import com.zenderio.ship.ModShips;
import com.zenderio.ship.PirateShip;
import com.zenderio.ship.Rigging;
import com.zenderio.ship.ShipAnchor;
import com.zenderio.ship.ShipCollision;
import com.zenderio.ship.ShipLight;
import com.zenderio.ship.ShipMoorings;
import com.zenderio.ship.ShipPose;
import com.zenderio.ship.ShipRudders;
import com.zenderio.ship.ShipStructure;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.object.bell.BellModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.block.model.BlockStateModelWrapper;
import net.minecraft.client.renderer.blockentity.BellRenderer;
import net.minecraft.client.renderer.entity.DisplayRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Unit;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

/**
 * Draws a pirate ship: its parts, the water mask over the hull, the hanging anchor, rigging
 * and moorings, swinging bells, flags and the breaking overlay of a part being mined.
 */
public class ShipRenderer extends EntityRenderer<PirateShip, ShipRenderState> {
    /**
     * Half the thickness of a water mask slab, in blocks.
     */
    private static final float MASK_HALF_THICKNESS = 0.03f;

    /**
     * How far each water mask slab grows past its cell on every side, in blocks.
     */
    private static final float MASK_OVERLAP = 0.02f;

    private final BlockModelResolver blockModels;
    /**
     * Built once per structure object, with the same indexing as that structure's parts list;
     * submit relies on that pairing when it reads state.models[i].
     */
    private final Map<ShipStructure, BlockModelRenderState[]> resolved = new WeakHashMap<>();
    /**
     * Depends only on the structure, not the pose, so it is computed once and reused every frame.
     */
    private final Map<ShipStructure, Set<BlockPos>> maskedCellsCache = new WeakHashMap<>();
    /** Rudder blades by position, cached per structure. */
    private final Map<ShipStructure, Map<BlockPos, ShipRudders.Rudder>> bladesCache = new WeakHashMap<>();
    /**
     * Spans in structure block coordinates; submit moves them by the centre of mass before
     * drawing.
     */
    private final Map<ShipStructure, List<RopeLine.Span>> riggingCache = new WeakHashMap<>();
    /**
     * Resolved once in the constructor and reused for every link and every ship.
     */
    private final BlockModelRenderState chainLink = new BlockModelRenderState();
    private final BlockModelRenderState hangingAnchor = new BlockModelRenderState();
    /** The ship's way, sampled in the render stage and eased over frames. */
    private final Map<PirateShip, double[]> way = new WeakHashMap<>(); // {vx, vz, flagPhase, sampledAt}
    private final BlockModelRenderState wheel = new BlockModelRenderState();
    /**
     * One model shared by every bell; setupAnim overwrites its pose right before each bell is
     * submitted.
     */
    private final BellModel bell;
    private final SpriteGetter sprites;
    /**
     * A null shake direction means no swing; used for bells with no entry in state.bells.
     */
    private static final BellModel.State STILL = new BellModel.State(0f, null);
    /** Divisors turning the ship's speed into flag breeze and flag stream. */
    private static final float FLAGS_TAUT = 7f;
    /**
     * Breeze is 0.45 + speed/7, reaching 1 at about 3.85 blocks per second; stream is speed/3,
     * full at 3 blocks per second.
     */
    private static final float FLAGS_ASTERN = 3f;
    private static final double WHEEL_HUB = 0.15625; // offset of the wheel's hub from the block centre, in blocks
    /**
     * Sway amplitude handed to RopeLine.submit, scaled by a sine of the flag phase.
     */
    private static final float RIGGING_SWAY = 0.012f;

    public ShipRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockModels = context.getBlockModelResolver();
        this.bell = new BellModel(context.bakeLayer(ModelLayers.BELL));
        this.sprites = context.getSprites();
        // The helm wheel, chain link and hanging anchor are drawn apart from the structure's own models.
        this.blockModels.update(this.wheel, ModShips.HELM.defaultBlockState()
                .setValue(HelmBlock.PART, HelmBlock.Part.WHEEL), DisplayRenderer.BLOCK_DISPLAY_CONTEXT);
        this.blockModels.update(this.chainLink, Blocks.IRON_CHAIN.defaultBlockState(), DisplayRenderer.BLOCK_DISPLAY_CONTEXT);
        this.blockModels.update(this.hangingAnchor, ModShips.ANCHOR.defaultBlockState()
                .setValue(AnchorBlock.RIG, AnchorBlock.Rig.HANGING), DisplayRenderer.BLOCK_DISPLAY_CONTEXT);
    }

    @Override
    protected AABB getBoundingBoxForCulling(PirateShip ship, float partialTicks) {
        // Extend the box downward so the hanging chain and anchor are not culled.
        AABB box = super.getBoundingBoxForCulling(ship, partialTicks);
        float chain = ship.anchorChain();
        // The box grows down by the chain length plus two blocks, e.g. a chain of 5 adds 7; a
        // chain of zero or less leaves it unchanged.
        return chain > 0f ? box.expandTowards(0, -(chain + 1d + 1d), 0) : box;
    }

    @Override
    public ShipRenderState createRenderState() {
        return new ShipRenderState();
    }

    @Override
    public void extractRenderState(PirateShip ship, ShipRenderState state, float partialTicks) {
        super.extractRenderState(ship, state, partialTicks);
        ShipStructure structure = ship.structure();
        state.structure = structure;
        // With no structure, every other field keeps its last value; submit checks structure first
        // and draws nothing.
        if (structure == null) {
            return;
        }
        ShipPose pose = ship.pose(partialTicks);
        state.pose = pose;
        state.models = this.resolved.computeIfAbsent(structure, this::resolve);
        // Each part takes the brighter of the world's block light at its place and the ship's
        // own light sources, together with the sky light there.
        List<ShipStructure.Part> parts = structure.parts();
        // The light array is reused between frames and reallocated only when the part count
        // changes.
        if (state.light.length != parts.size()) {
            state.light = new int[parts.size()];
        }
        Level level = ship.level();
        for (int i = 0; i < parts.size(); i++) {
            BlockPos pos = parts.get(i).pos();
            // The world cell holding the part's centre under this frame's pose.
            BlockPos at = BlockPos.containing(pose.toWorld(structure, Vec3.atCenterOf(pos)));
            int blockLight = Math.max(level.getBrightness(LightLayer.BLOCK, at),
                    ShipLight.onBlock(structure, pos));
            state.light[i] = LightCoordsUtil.pack(blockLight, level.getBrightness(LightLayer.SKY, at));
        }
        state.wheel = ship.wheel(partialTicks);
        extractFlags(ship, state, structure, pose, partialTicks);
        // Rebuilt every frame, since both the pose and the water level move.
        state.waterMask = this.buildWaterMask(level, structure, pose);
        extractAnchor(ship, state, structure, pose, level);
        // Mooring lines run from their knot aboard to their knot ashore, both in ship space.
        state.moorings.clear();
        for (ShipMoorings.Line line : ship.moorings()) {
            state.moorings.add(new RopeLine.Span(ShipMoorings.knotAboard(structure, line.aboard()),
                    pose.toShip(structure, ShipMoorings.knotAshore(level, line.ashore()))));
        }
        // Only swinging bells are stored; submit falls back to STILL for the rest.
        state.bells.clear();
        for (ShipStructure.Part part : structure.parts()) {
            if (part.state().getBlock() instanceof BellBlock) {
                BellModel.State swinging = ShipBells.state(ship.getId(), part.pos(), partialTicks);
                if (swinging.shakeDirection() != null) {
                    state.bells.put(part.pos(), swinging);
                }
            }
        }
        // Only a part of this ship that is being mined shows the breaking overlay.
        ShipMining.Target mining = ShipMining.target();
        state.mining = mining != null && mining.ship() == ship && mining.progress() > 0 ? mining.pos() : null;
        // The stage is always copied, but it is read only while state.mining is set.
        state.miningStage = mining == null ? 0 : mining.stage();
    }

    private void extractFlags(PirateShip ship, ShipRenderState state, ShipStructure structure,
                              ShipPose pose, float partialTicks) {
        // The ship's horizontal velocity per second, turned into ship space.
        double now = ship.level().getGameTime() + partialTicks;
        // xo and zo hold the previous tick's position, so this is blocks per tick times 20; e.g.
        // 0.1 per tick gives 2 blocks per second.
        Vec3 moved = new Vec3(ship.getX() - ship.xo, 0, ship.getZ() - ship.zo).scale(20.0);
        // JOML's conjugate changes the quaternion in place, so a copy is turned; for a unit
        // rotation the conjugate is its inverse, which takes world velocity into ship space.
        Vec3 local = ShipPose.rotate(new Quaternionf(pose.rotation(structure)).conjugate(), moved);
        // A new entry starts still, at phase zero, with its sample time set to now, so the first
        // elapsed time is zero.
        double[] flags = this.way.computeIfAbsent(ship, s -> new double[]{0, 0, 0, now});
        // Ease toward the sampled velocity so sudden jumps do not snap the flags.
        flags[0] += (local.x - flags[0]) * 0.1;
        flags[1] += (local.z - flags[1]) * 0.1;
        float speed = (float) Math.sqrt(flags[0] * flags[0] + flags[1] * flags[1]);
        // At 2 blocks per second, breeze is 0.45 + 2/7 ≈ 0.74 and stream is 2/3 ≈ 0.67.
        state.flagBreeze = Mth.clamp(FlagCloth.LIGHT_AIR + speed / FLAGS_TAUT, FlagCloth.LIGHT_AIR, 1f);
        state.flagStream = Mth.clamp(speed / FLAGS_ASTERN, 0, 1f);
        // The angle of the astern direction (the reversed velocity), written as atan2(-z, x), the
        // same form submitFlag uses for a flag's outward side; moving toward +x gives π.
        state.flagStreamAngle = (float) Math.atan2(flags[1], -flags[0]);
        // The cloth's phase advances at the breeze's rate; the elapsed time is clamped to one
        // second so a long gap between samples does not make it jump.
        double elapsed = Mth.clamp(now - flags[3], 0, 20.0) / 20.0;
        // Kept under 1000 so the float phase sent to the cloth keeps its precision.
        flags[2] = (flags[2] + FlagCloth.rate(state.flagBreeze) * elapsed) % 1000.0;
        flags[3] = now;
        state.flagPhase = (float) flags[2];
    }

    /**
     * One thin level slab per masked cell that the water surface crosses, laid on that surface.
     * Null when no cell is crossed.
     */
    private Model.@Nullable Simple buildWaterMask(Level level, ShipStructure structure, ShipPose pose) {
        Quaternionf rotation = pose.rotation(structure);
        // Undoes only the yaw; the mask is built in this yaw-free frame.
        Quaternionf unturn = new Quaternionf().rotateY(-pose.yaw());
        Vec3 shipUp = ShipPose.rotate(rotation, new Vec3(0, 1, 0));
        /*
         * The ship's X and Z steps projected onto the level along the ship's up, with the
         * yaw taken back out (the mask is turned by yaw when submitted).
         */
        Vec3 stepX = levelStep(unturn, ShipPose.rotate(rotation, new Vec3(1, 0, 0)), shipUp);
        Vec3 stepZ = levelStep(unturn, ShipPose.rotate(rotation, new Vec3(0, 0, 1)), shipUp);
        // Each slab covers the level footprint of a whole cell, plus the overlap on both sides.
        float sizeX = (float) (Math.abs(stepX.x) + Math.abs(stepZ.x)) + 2 * MASK_OVERLAP;
        float sizeZ = (float) (Math.abs(stepX.z) + Math.abs(stepZ.z)) + 2 * MASK_OVERLAP;
        List<ModelPart.Cube> slabs = new ArrayList<>();
        for (BlockPos cell : this.maskedCellsCache.computeIfAbsent(structure, ShipRenderer::maskedCells)) {
            Vec3 center = pose.toWorld(structure, Vec3.atCenterOf(cell));
            // NaN means no water surface near this cell, so it gets no slab.
            double surface = ShipCollision.waterSurfaceNear(level, center);
            if (Double.isNaN(surface)) {
                continue;
            }
            /*
             * How far along the ship's up the water surface lies from the cell's center;
             * only cells the surface passes through get a slab.
             */
            double along = (surface - center.y) / shipUp.y;
            if (along < -0.5 || along >= 0.5) {
                continue;
            }
            Vec3 crossing = center.add(shipUp.scale(along));
            // Relative to the ship's position with yaw removed, because submit rotates the mask by
            // yaw about the entity origin.
            Vec3 flat = ShipPose.rotate(unturn, crossing.subtract(pose.position()));
            // The slab height comes from the surface itself, not the cell, so every slab lies flat
            // on the water.
            float y = (float) (surface - pose.position().y);
            // Model units are 1/16 block; only the up and down faces are kept.
            slabs.add(new ModelPart.Cube(0, 0,
                    (float) (flat.x - sizeX / 2) * 16, (y - MASK_HALF_THICKNESS) * 16,
                    (float) (flat.z - sizeZ / 2) * 16,
                    sizeX * 16, 2 * MASK_HALF_THICKNESS * 16, sizeZ * 16,
                    0, 0, 0, false, 16, 16, Set.of(Direction.UP, Direction.DOWN)));
        }
        if (slabs.isEmpty()) {
            // A null mask makes submit skip the mask entirely.
            return null;
        }
        // A fresh model every frame; every slab uses the water mask render type, whatever texture
        // is asked for.
        return new Model.Simple(new ModelPart(slabs, Map.of()), tex -> RenderTypes.waterMask());
    }

    private static void extractAnchor(PirateShip ship, ShipRenderState state,
                                      ShipStructure structure, ShipPose pose, Level level) {
        state.anchorChain = ship.anchorChain();
        // Cleared first so a hawse from an earlier frame is never drawn once the anchor is raised.
        state.hawse = null;
        if (state.anchorChain <= 0f) {
            return;
        }
        // The first lowered anchor found is the only one drawn.
        for (ShipStructure.Part part : structure.parts()) {
            if (part.state().getBlock() instanceof AnchorBlock) {
                if (part.state().getValue(AnchorBlock.RIG) != AnchorBlock.Rig.LOWERED) {
                    continue; // only a lowered anchor hangs
                }
                Vec3 hawse = pose.toWorld(structure, ShipAnchor.hawse(part.pos()));
                // Relative to the ship's position, which is the origin of the pose stack in
                // submit.
                state.hawse = hawse.subtract(pose.position());
                state.anchorYaw = pose.yaw() + (float) Math.toRadians(-part.state().getValue(AnchorBlock.FACING).toYRot());
                // Samples light half a block below the chain's end; e.g. hawse y 64.2 with chain 3
                // gives y 60.7, cell 60, where the anchor model hangs.
                BlockPos rests = BlockPos.containing(hawse.x, hawse.y - state.anchorChain - 0.5, hawse.z);
                state.anchorLight = LightCoordsUtil.pack(level.getBrightness(LightLayer.BLOCK, rests),
                        level.getBrightness(LightLayer.SKY, rests));
                return;
            }
        }
    }

    /**
     * A ship step projected onto the level along the ship's up, with the yaw taken back out.
     */
    private static Vec3 levelStep(Quaternionf unturn, Vec3 step, Vec3 shipUp) {
        // Subtracting shipUp times step.y/shipUp.y makes the result's y exactly zero, so the step
        // lies on the level before the yaw is removed.
        return ShipPose.rotate(unturn, step.subtract(shipUp.scale(step.y / shipUp.y)));
    }

    /**
     * The structure's dry cells plus the part cells beside them.
     */
    private static Set<BlockPos> maskedCells(ShipStructure structure) {
        // Neighbours are checked in all six directions, so part cells above and below dry cells
        // are masked too; the set drops repeats.
        Set<BlockPos> cells = new HashSet<>(structure.dryCells());
        for (BlockPos dry : structure.dryCells()) {
            for (Direction direction : Direction.values()) {
                BlockPos next = dry.relative(direction);
                if (structure.partAt(next) != null) {
                    cells.add(next);
                }
            }
        }
        return cells;
    }

    /**
     * One block model per part. Helms show only their stand and bells only their frame;
     * the wheel and the bell itself are submitted separately each frame.
     */
    private BlockModelRenderState[] resolve(ShipStructure structure) {
        List<ShipStructure.Part> parts = structure.parts();
        // Entry i is the model for parts.get(i).
        BlockModelRenderState[] models = new BlockModelRenderState[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            models[i] = new BlockModelRenderState();
            BlockState block = parts.get(i).state();
            if (block.getBlock() instanceof HelmBlock) {
                block = block.setValue(HelmBlock.PART, HelmBlock.Part.STAND);
            }
            if (block.getBlock() instanceof BellBlock) {
                // The bell's frame comes straight from its block state model.
                BlockStateModel frame = Minecraft.getInstance().getModelManager()
                        .getBlockStateModelSet().get(block);
                // No extra parts and an identity matrix, so only the block state model's own
                // geometry is used.
                new BlockStateModelWrapper(frame, List.of(), new Matrix4f())
                        .update(models[i], block, DisplayRenderer.BLOCK_DISPLAY_CONTEXT, 42L);
            } else {
                this.blockModels.update(models[i], block, DisplayRenderer.BLOCK_DISPLAY_CONTEXT);
            }
        }
        return models;
    }

    /**
     * turned is in radians. Read last to first for a vertex: shift the hub to the origin, spin
     * about Z, push back out along the hub offset, yaw to the facing, then return to the block.
     */
    private void submitWheel(Direction facing, float turned, PoseStack poseStack, SubmitNodeCollector collector, int light) {
        // Turn the wheel about its hub, which faces along the helm's facing.
        poseStack.pushPose();
        poseStack.translate(0.5, 0.5, 0.5);
        // A facing whose toYRot is 180 needs no yaw here.
        poseStack.rotate(new Quaternionf().rotateY(-(facing.toYRot() - 180f) * Mth.DEG_TO_RAD));
        poseStack.translate(0, 0, WHEEL_HUB);
        poseStack.rotate(new Quaternionf().rotateZ(-turned));
        poseStack.translate(-0.5, -0.5, -0.5 - WHEEL_HUB);
        this.wheel.submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    private static void submitFlag(FlagBlock.Kind kind, Direction facing, ShipRenderState state,
                                   PoseStack poseStack, SubmitNodeCollector collector, int light) {
        // Example: a west-facing flag has step (-1,0,0), so out is π; on a ship moving toward +x
        // the stream angle is also π, so the deflection is 0 and the cloth streams straight
        // outward.
        float out = (float) Math.atan2(-facing.getStepZ(), facing.getStepX());
        // The stream's angle relative to the flag's outward direction, wrapped to a half turn either way.
        float deflection = Mth.wrapDegrees((float) Math.toDegrees(state.flagStreamAngle - out)) * Mth.DEG_TO_RAD;
        FlagCloth.submit(poseStack, collector, kind, facing, deflection * state.flagStream,
                state.flagBreeze, state.flagPhase, light);
    }

    private static List<RopeLine.Span> rigging(ShipStructure structure) {
        List<RopeLine.Span> spans = new ArrayList<>();
        for (Rigging.Line line : structure.rigging()) {
            // A line whose end block has no knot (null) is left out.
            Vec3 a = Rigging.knot(structure.stateAt(line.a()));
            Vec3 b = Rigging.knot(structure.stateAt(line.b()));
            if (a != null && b != null) {
                spans.add(new RopeLine.Span(Vec3.atLowerCornerOf(line.a()).add(a),
                        Vec3.atLowerCornerOf(line.b()).add(b)));
            }
        }
        return spans;
    }

    /**
     * One {@code iron_chain} block per link below the hawse, then the hanging anchor
     * turned to the anchor block's facing.
     */
    private void submitAnchor(ShipRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        Vec3 hawse = state.hawse;
        // Example: chain 2.5 makes 3 links with tops 1, 2 and 2.5; the last overlaps the second by
        // half a block instead of running past the chain's end.
        int links = (int) Math.ceil(state.anchorChain);
        for (int i = 0; i < links; i++) {
            // The last link stops at the chain's length.
            double top = Math.min(i + 1, state.anchorChain);
            poseStack.pushPose();
            poseStack.translate(hawse.x - 0.5, hawse.y - top, hawse.z - 0.5);
            // Links use the entity's own light; only the anchor has its own sampled light.
            this.chainLink.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
        // The anchor hangs centered below the end of the chain.
        poseStack.pushPose();
        // The block model sits a block below the chain's end, turned about the vertical line
        // through the hawse, then shifted by half a block so it is centred on that line.
        poseStack.translate(hawse.x, hawse.y - state.anchorChain - 1.0, hawse.z);
        poseStack.rotate(new Quaternionf().rotateY(state.anchorYaw));
        poseStack.translate(-0.5, 0, -0.5);
        this.hangingAnchor.submit(poseStack, collector, state.anchorLight, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    @Override
    public void submit(ShipRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        super.submit(state, poseStack, collector, camera);
        ShipStructure structure = state.structure;
        // Both come from extractRenderState; a null structure also leaves pose and models stale.
        if (structure == null || state.pose == null) {
            return;
        }
        if (state.waterMask != null) {
            poseStack.pushPose();
            // Yaw only, since the slabs were built with yaw removed and must stay level however
            // the ship heels or pitches.
            poseStack.rotate(new Quaternionf().rotateY(state.pose.yaw()));
            collector.submitModel(state.waterMask, Unit.INSTANCE, poseStack, RenderTypes.waterMask(),
                    state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
        if (state.hawse != null) {
            // Drawn before the ship's rotation is applied, so the chain always hangs straight
            // down.
            this.submitAnchor(state, poseStack, collector);
        }
        poseStack.pushPose();
        poseStack.rotate(state.pose.rotation(structure));
        // Parts are placed relative to the structure's centre of mass.
        Vec3 centerOfMass = structure.centerOfMass();
        List<ShipStructure.Part> parts = structure.parts();
        // Rudder blades turn with the wheel about the aft edge of their hinge.
        Map<BlockPos, ShipRudders.Rudder> blades = this.bladesCache.computeIfAbsent(structure, ShipRudders::byBlade);
        // A wheel turn of 3π/4 maps to a rudder angle of 35 degrees.
        float rudderAngle = state.wheel / PirateShip.WHEEL_HARD_OVER * ShipRudders.HARD_OVER;
        for (int i = 0; i < parts.size(); i++) {
            BlockPos pos = parts.get(i).pos();
            poseStack.pushPose();
            ShipRudders.Rudder rudder = blades.isEmpty() ? null : blades.get(pos);
            if (rudder != null) {
                // The hinge block's centre moved half a block toward aft, which is the hinge's aft
                // edge.
                double axisX = rudder.hinge().getX() + 0.5 + 0.5 * rudder.aft().getStepX();
                double axisZ = rudder.hinge().getZ() + 0.5 + 0.5 * rudder.aft().getStepZ();
                // At zero angle these steps add up to the same pos minus centre of mass as the
                // else branch, so a blade only moves once it turns.
                poseStack.translate(axisX - centerOfMass.x, 0, axisZ - centerOfMass.z);
                poseStack.rotate(new Quaternionf().rotateY(rudderAngle));
                poseStack.translate(-axisX, 0, -axisZ);
                poseStack.translate(pos.getX(), pos.getY() - centerOfMass.y, pos.getZ());
            } else {
                poseStack.translate(pos.getX() - centerOfMass.x,
                        pos.getY() - centerOfMass.y,
                        pos.getZ() - centerOfMass.z);
            }
            state.models[i].submit(poseStack, collector, state.light[i], OverlayTexture.NO_OVERLAY, 0);
            // Wheel, bell and flag are drawn in the part's own pose, so a part on a rudder blade
            // would turn with it.
            if (parts.get(i).state().getBlock() instanceof HelmBlock) {
                this.submitWheel(parts.get(i).state().getValue(HelmBlock.FACING), state.wheel,
                        poseStack, collector, state.light[i]);
            } else if (parts.get(i).state().getBlock() instanceof BellBlock) {
                BellModel.State swing = state.bells.getOrDefault(pos, STILL);
                // The shared model is posed for this bell right before its submit.
                this.bell.setupAnim(swing);
                collector.submitModel(this.bell, swing, poseStack, state.light[i], OverlayTexture.NO_OVERLAY, -1,
                        BellRenderer.BELL_TEXTURE, this.sprites, 0);
            } else if (parts.get(i).state().getBlock() instanceof FlagBlock) {
                submitFlag(((FlagBlock) parts.get(i).state().getBlock()).kind(),
                        parts.get(i).state().getValue(FlagBlock.FACING), state, poseStack, collector, state.light[i]);
            }
            poseStack.popPose();
        }
        List<RopeLine.Span> rigging = this.riggingCache.computeIfAbsent(structure, ShipRenderer::rigging);
        // Mooring lines are drawn together with the rigging.
        if (!state.moorings.isEmpty()) {
            // A copy, so the cached rigging list never gains this frame's moorings.
            rigging = new ArrayList<>(rigging);
            rigging.addAll(state.moorings);
        }
        if (!rigging.isEmpty()) {
            poseStack.pushPose();
            poseStack.translate(-centerOfMass.x, -centerOfMass.y, -centerOfMass.z);
            // The sway runs at 0.3 of the flag phase, one full swing per 1/0.3 ≈ 3.3 phase units.
            RopeLine.submit(poseStack, collector, rigging, RIGGING_SWAY * Mth.sin(state.flagPhase * Mth.TWO_PI * 0.3f),
                    state.lightCoords);
            poseStack.popPose();
        }
        if (state.mining != null) {
            // The mined part's own model takes the breaking overlay, drawn in the part's place.
            BlockState mined = structure.stateAt(state.mining);
            BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(mined);
            List<BlockStateModelPart> modelParts = new ArrayList<>();
            // Seeded from the block state's per-position seed, so the same model parts are chosen
            // every frame.
            RandomSource random = RandomSource.create(mined.getSeed(state.mining));
            model.collectParts(random, modelParts);
            poseStack.pushPose();
            poseStack.translate(state.mining.getX() - centerOfMass.x,
                    state.mining.getY() - centerOfMass.y, state.mining.getZ() - centerOfMass.z);
            collector.submitBreakingBlockModel(poseStack, List.copyOf(modelParts), state.miningStage, model.hasMaterialFlag(1));
            poseStack.popPose();
        }
        // Pops the rotation pushed before the parts.
        poseStack.popPose();
    }
}
