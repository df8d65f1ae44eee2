/*
 * a mutable holder for everything the hull renderer needs from a ship entity, filled from the
 * entity before drawing. Arrays start empty and references start null, so a state that has not
 * been filled yet draws nothing.
 */
package com.zenderio.client.ship;

import com.zenderio.ship.ShipPose;
import com.zenderio.ship.ShipStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.object.bell.BellModel;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Everything the hull needs to render, gathered from the ship entity.
 */
public class ShipRenderState extends EntityRenderState {
    public @Nullable ShipStructure structure;
    public @Nullable ShipPose pose;

    /**
     * defaults to a zero-length array rather than null, so loops over it simply do nothing.
     */
    public BlockModelRenderState[] models = new BlockModelRenderState[0];

    public int[] light = new int[0];

    public Model.@Nullable Simple waterMask;

    // Interaction state

    public @Nullable BlockPos mining;
    public int miningStage;
    public float anchorChain;
    public @Nullable Vec3 hawse;

    public float anchorYaw;
    public int anchorLight;
    public float wheel;

    // bandeira

    public float flagBreeze = FlagCloth.LIGHT_AIR;
    public float flagStream;
    public float flagStreamAngle;
    public float flagPhase;

    /**
     * final, so the map and list are refilled in place rather than replaced.
     */
    public final Map<BlockPos, BellModel.State> bells = new HashMap<>();
    public final List<RopeLine.Span> moorings = new ArrayList<>();
}
