// Stand-in for Minecraft's LocalPlayer: the client's own player, kept in step with its server player and moved by its input.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    /** Walking acceleration per tick at full input. */
    private static final double WALK = 0.1;

    public ClientInput input = new ClientInput();
    private final ServerPlayer server;
    /** Where the client last put the player; a server position other than this means the server moved it. */
    private Vec3 reported;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.getName().getString());
        this.server = server;
        setId(server.getId());
        setUUID(server.getUUID());
        snapTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
        this.reported = position();
    }

    /** Takes over what the server decides: effects, abilities, held and worn items, and the position when the server moved the player. */
    private void syncFromServer() {
        for (EquipmentSlot slot : EquipmentSlot.values()) setItemSlot(slot, server.getItemBySlot(slot).copy());
        getActiveEffectsMap().clear();
        getActiveEffectsMap().putAll(server.getActiveEffectsMap());
        Abilities mine = getAbilities();
        Abilities theirs = server.getAbilities();
        mine.flying = theirs.flying;
        mine.mayfly = theirs.mayfly;
        mine.instabuild = theirs.instabuild;
        mine.invulnerable = theirs.invulnerable;
        mine.mayBuild = theirs.mayBuild;
        if (!server.position().equals(reported)) {
            snapTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
            setDeltaMovement(server.getDeltaMovement());
            reported = position();
        }
    }

    @Override
    public void tick() {
        syncFromServer();
        super.tick();
        reported = position();
    }

    /** Tells the server where the client put the player; a server position other than this later means the server moved it. */
    public void sendPosition(net.minecraft.server.network.ServerGamePacketListenerImpl connection) {
        connection.handlePlayerPositionChange(getX(), getY(), getZ(), onGround());
        reported = position();
    }

    /** Walks by the held movement keys, turned to where the player faces, on top of the current motion. */
    @Override
    public void aiStep() {
        Vec2 move = input.getMoveVector();
        double yaw = Math.toRadians(getYRot());
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        Vec3 walk = new Vec3(move.x * cos - move.y * sin, 0, move.y * cos + move.x * sin).scale(WALK);
        travel(walk);
    }

    /** The client simulates its own player's movement. */
    @Override
    public boolean isLocalInstanceAuthoritative() {
        return true;
    }

    @Override
    public boolean isSpectator() {
        return server.isSpectator();
    }

    @Override
    public boolean isCreative() {
        return server.isCreative();
    }

    /**
     * What the crosshair hits: the nearer of the first block along the view and the first
     * pickable entity, each only within its own interaction range; otherwise a miss at full reach.
     * The server's own copy of this player shares the level and is never picked.
     */
    public HitResult raycastHitResult(float partialTicks, Entity cameraEntity) {
        double blockRange = blockInteractionRange();
        double entityRange = entityInteractionRange();
        double range = Math.max(blockRange, entityRange);
        Vec3 eye = cameraEntity.getEyePosition(partialTicks);
        Vec3 view = cameraEntity.getViewVector(partialTicks);
        Vec3 end = eye.add(view.scale(range));
        HitResult block = level().clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE,
                cameraEntity));
        double blockSqr = block.getType() == HitResult.Type.MISS ? range * range : block.getLocation().distanceToSqr(eye);
        AABB area = cameraEntity.getBoundingBox().expandTowards(view.scale(range)).inflate(1.0);
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(cameraEntity, eye, end, area,
                e -> e != server && !e.isSpectator() && e.isPickable(), blockSqr);
        if (entity != null && entity.getLocation().distanceToSqr(eye) <= entityRange * entityRange) {
            return entity;
        }
        if (block.getType() != HitResult.Type.MISS && blockSqr <= blockRange * blockRange) {
            return block;
        }
        return BlockHitResult.miss(end, Direction.getApproximateNearest(view), BlockPos.containing(end));
    }
}
