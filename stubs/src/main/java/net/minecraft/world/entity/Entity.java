// Stand-in for Minecraft's Entity: position, box, motion, riding, synced data; move() goes through collide().
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

public abstract class Entity implements SyncedDataHolder, AttachmentTarget {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public int tickCount;
    public double xo, yo, zo;
    public float yRotO, xRotO;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    public boolean noPhysics;
    public boolean hurtMarked;
    public boolean needsSync;
    protected boolean blocksBuilding;
    protected boolean wasTouchingWater;
    private boolean noGravity;
    private Pose pose = Pose.STANDING;
    private final List<Entity> passengers = new ArrayList<>();
    private @Nullable Entity vehicle;
    private @Nullable RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private @Nullable Component customName;
    private @Nullable InterpolationHandler interpolation;
    private boolean interpolationMade;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // As in the game, the first placement happens before the synced data exists.
        setPos(Vec3.ZERO);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(Vec3.ZERO);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    // ---- position and rotation

    public Vec3 position() {
        return position;
    }

    /** The position blended between last tick's and this tick's. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public void setPos(Vec3 pos) {
        setPosRaw(pos.x, pos.y, pos.z);
        setBoundingBox(makeBoundingBox(position));
    }

    public void setPos(double x, double y, double z) {
        setPos(new Vec3(x, y, z));
    }

    public void setPosRaw(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
    }

    /** Places the entity and its previous position at once, with a rotation. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setOldPosAndRot();
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
    }

    public void snapTo(double x, double y, double z) {
        snapTo(x, y, z, getYRot(), getXRot());
    }

    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /**
     * In this stub this gives the body yaw; the game's Entity returns 0 here and leaves head
     * rotation to LivingEntity.
     */
    public float getYHeadRot() {
        return yRot;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public Direction getDirection() {
        int quarter = Mth.floor(getYRot() / 90.0F + 0.5F) & 3;
        return quarter == 0 ? Direction.SOUTH : quarter == 1 ? Direction.WEST : quarter == 2 ? Direction.NORTH : Direction.EAST;
    }

    /**
     * Always 0.85 of the type's height in this stub; the game reads the eye height from the
     * entity's current dimensions, which can change with pose and scale.
     */
    public float getEyeHeight() {
        return type.getHeight() * 0.85F;
    }

    public double getEyeY() {
        return getY() + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        double x = Mth.lerp(partialTick, xo, getX());
        double y = Mth.lerp(partialTick, yo, getY()) + getEyeHeight();
        double z = Mth.lerp(partialTick, zo, getZ());
        return new Vec3(x, y, z);
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getXRot(), getYRot());
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    protected static Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // ---- box and size

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    protected AABB makeBoundingBox(Vec3 pos) {
        double half = type.getWidth() / 2.0;
        return new AABB(pos.x - half, pos.y, pos.z - half, pos.x + half, pos.y + type.getHeight(), pos.z + half);
    }

    public float getBbWidth() {
        return (float) bb.getXsize();
    }

    public float getBbHeight() {
        return (float) bb.getYsize();
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean hasPose(Pose pose) {
        return this.pose == pose;
    }

    // ---- motion

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        needsSync = true;
    }

    public void push(Vec3 by) {
        push(by.x, by.y, by.z);
    }

    public void addDeltaMovement(Vec3 add) {
        setDeltaMovement(deltaMovement.add(add));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public float maxUpStep() {
        return 0.0F;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) setDeltaMovement(deltaMovement.add(0.0, -gravity, 0.0));
    }

    /** Moves by what collide lets through, then sets the ground and collision flags. */
    public void move(MoverType type, Vec3 delta) {
        // The MoverType argument is ignored in this stub, unlike the game, which limits piston and
        // shulker movement separately.
        if (noPhysics) {
            setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
            horizontalCollision = verticalCollision = verticalCollisionBelow = false;
            return;
        }
        Vec3 moved = collide(delta);
        if (moved.lengthSqr() > 1.0E-7) setPos(getX() + moved.x, getY() + moved.y, getZ() + moved.z);
        boolean blockedX = Math.abs(delta.x - moved.x) > 1.0E-5;
        boolean blockedZ = Math.abs(delta.z - moved.z) > 1.0E-5;
        horizontalCollision = blockedX || blockedZ;
        verticalCollision = delta.y != moved.y;
        verticalCollisionBelow = verticalCollision && delta.y < 0.0;
        setOnGround(verticalCollisionBelow);
        Vec3 motion = getDeltaMovement();
        if (horizontalCollision) setDeltaMovement(blockedX ? 0.0 : motion.x, motion.y, blockedZ ? 0.0 : motion.z);
        if (verticalCollision) setDeltaMovement(getDeltaMovement().x, 0.0, getDeltaMovement().z);
    }

    /** The part of {@code delta} the blocks around let through, with a step up where allowed. */
    protected Vec3 collide(Vec3 delta) {
        // Only block shapes are collided with here; the game's collide also stops at the world
        // border and at entities that can be collided with.
        AABB box = getBoundingBox();
        List<AABB> walls = blockBoxes(box.expandTowards(delta));
        Vec3 moved = collideBoxes(delta, box, walls);
        float step = maxUpStep();
        boolean blockedAcross = moved.x != delta.x || moved.z != delta.z;
        boolean grounded = onGround() || delta.y != moved.y && delta.y < 0.0;
        if (step > 0.0F && grounded && blockedAcross) {
            AABB start = delta.y < 0.0 ? box.move(0.0, moved.y, 0.0) : box;
            List<AABB> around = blockBoxes(start.expandTowards(new Vec3(delta.x, step, delta.z)));
            double up = collideAxis(1, start, around, step);
            AABB raised = start.move(0.0, up, 0.0);
            Vec3 across = collideBoxes(new Vec3(delta.x, 0.0, delta.z), raised, around);
            double down = collideAxis(1, raised.move(across.x, 0.0, across.z), around, -up);
            Vec3 stepped = new Vec3(across.x, up + down + (start == box ? 0.0 : moved.y), across.z);
            if (stepped.horizontalDistanceSqr() > moved.horizontalDistanceSqr()) return stepped;
        }
        return moved;
    }

    /** World-space boxes of the collision shapes of every block meeting {@code area}. */
    private List<AABB> blockBoxes(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(area.minX), Mth.floor(area.minY), Mth.floor(area.minZ),
                Mth.floor(area.maxX), Mth.floor(area.maxY), Mth.floor(area.maxZ))) {
            BlockState state = level.getBlockState(pos);
            VoxelShape shape = state.getCollisionShape(level, pos);
            for (AABB part : shape.toAabbs()) boxes.add(part.move(pos.getX(), pos.getY(), pos.getZ()));
        }
        return boxes;
    }

    private static Vec3 collideBoxes(Vec3 delta, AABB box, List<AABB> walls) {
        double x = delta.x, y = delta.y, z = delta.z;
        if (y != 0.0) {
            y = collideAxis(1, box, walls, y);
            box = box.move(0.0, y, 0.0);
        }
        boolean zFirst = Math.abs(x) < Math.abs(z);
        if (zFirst && z != 0.0) {
            z = collideAxis(2, box, walls, z);
            box = box.move(0.0, 0.0, z);
        }
        if (x != 0.0) {
            x = collideAxis(0, box, walls, x);
            box = box.move(x, 0.0, 0.0);
        }
        if (!zFirst && z != 0.0) z = collideAxis(2, box, walls, z);
        return new Vec3(x, y, z);
    }

    /** How far {@code box} may go along axis 0/1/2 (x/y/z) before touching one of {@code walls}. */
    private static double collideAxis(int axis, AABB box, List<AABB> walls, double move) {
        final double eps = 1.0E-7;
        for (AABB wall : walls) {
            if (Math.abs(move) < eps) return 0.0;
            boolean overlapX = axis == 0 || wall.maxX - eps > box.minX && wall.minX + eps < box.maxX;
            boolean overlapY = axis == 1 || wall.maxY - eps > box.minY && wall.minY + eps < box.maxY;
            boolean overlapZ = axis == 2 || wall.maxZ - eps > box.minZ && wall.minZ + eps < box.maxZ;
            if (!overlapX || !overlapY || !overlapZ) continue;
            double boxMin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
            double boxMax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
            double wallMin = axis == 0 ? wall.minX : axis == 1 ? wall.minY : wall.minZ;
            double wallMax = axis == 0 ? wall.maxX : axis == 1 ? wall.maxY : wall.maxZ;
            if (move > 0.0 && boxMax - eps <= wallMin) move = Math.min(move, wallMin - boxMax);
            else if (move < 0.0 && boxMin + eps >= wallMax) move = Math.max(move, wallMax - boxMin);
        }
        return move;
    }

    public BlockPos getBlockPosBelowThatAffectsMyMovement() {
        return BlockPos.containing(getX(), getY() - 0.5000001, getZ());
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    public boolean isUnderWater() {
        return level.getFluidState(BlockPos.containing(getX(), getEyeY(), getZ())).is(FluidTags.WATER);
    }

    protected boolean updateInWaterState() {
        AABB box = getBoundingBox().deflate(0.001);
        wasTouchingWater = false;
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
            if (level.getFluidState(pos).is(FluidTags.WATER)) {
                wasTouchingWater = true;
                break;
            }
        }
        return wasTouchingWater;
    }

    // ---- ticking and life

    public void tick() {
        baseTick();
    }

    /** The level has already kept the old position and counted the tick (tickCount) before calling tick. */
    public void baseTick() {
        // Only the water state is refreshed in this stub; the game's baseTick also handles fire,
        // lava, freezing and portals.
        updateInWaterState();
    }

    /** A passenger's tick: it ticks, then its vehicle places it. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) vehicle.positionRider(this);
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        // Here the entity always leaves its vehicle and sheds its passengers. The game only takes
        // it off its vehicle for reasons that destroy it, such as killing or discarding, and also
        // tells the level about the removal.
        if (removalReason != null) return;
        removalReason = reason;
        ejectPassengers();
        removeVehicle();
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public boolean shouldBeSaved() {
        return removalReason == null || removalReason.shouldSave();
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isLocalInstanceAuthoritative() {
        return !level.isClientSide();
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeCollidedWith(@Nullable Entity other) {
        return false;
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        // This stub uses the width, at least 1, times 64. The game instead uses the box's average
        // size, or 1 if that is NaN, times 64 times the entity view scale.
        double size = Math.max(1.0, getBbWidth()) * 64.0;
        return distance < size * size;
    }

    public void handleEntityEvent(byte id) {
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // The sound plays even for a silent entity here; the game's playSound skips silent
        // entities.
        level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    /** Asks for the exact position to be sent to clients this tick. */
    public void setRequiresPrecisePosition(boolean precise) {
        // The stand-in's client is sent every exact position anyway.
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    /** A player's click on this entity, at location (relative to the entity's position). */
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle();
    }

    public boolean mayInteract(ServerLevel level, BlockPos pos) {
        return true;
    }

    // ---- names and tags

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public Set<String> entityTags() {
        return tags;
    }

    // ---- riding

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public @Nullable Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.getFirst();
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public @Nullable Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        for (Entity up = vehicle; up != null; up = up.vehicle) {
            if (up == this) return false;
        }
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    public void stopRiding() {
        removeVehicle();
    }

    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) passenger.stopRiding();
    }

    protected void addPassenger(Entity passenger) {
        if (passenger.getVehicle() != this) throw new IllegalStateException("Use startRiding instead of addPassenger");
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        if (passenger.getVehicle() == this) throw new IllegalStateException("Use stopRiding instead of removePassenger");
        passengers.remove(passenger);
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public final void positionRider(Entity passenger) {
        if (hasPassenger(passenger)) positionRider(passenger, Entity::setPos);
    }

    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        // This stub sets the rider on the top of the box above the vehicle's position. The game
        // places it by the vehicle's riding position less the rider's attachment point, which
        // differ by type and pose.
        moveFunction.accept(passenger, getX(), getY() + getBbHeight(), getZ());
    }

    /** Where a rider stands after getting off: beside the vehicle, on its top. */
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    // ---- client sync

    protected InterpolationHandler createInterpolationHandler() {
        return new InterpolationHandler(this);
    }

    public @Nullable InterpolationHandler getInterpolation() {
        // Here every entity gets a handler on first use unless createInterpolationHandler is
        // overridden to give null; the game's Entity returns null and only some subclasses
        // interpolate.
        if (!interpolationMade) {
            interpolation = createInterpolationHandler();
            interpolationMade = true;
        }
        return interpolation;
    }

    /** Where the server says the entity is: blended in over some ticks when it has an interpolation. */
    public void moveOrInterpolateTo(Vec3 pos, float yRot, float xRot) {
        InterpolationHandler handler = getInterpolation();
        if (handler != null) {
            handler.interpolateTo(pos, yRot, xRot);
        } else {
            setPos(pos);
            setYRot(yRot);
            setXRot(xRot);
        }
    }

    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        setId(packet.getId());
        setUUID(packet.getUUID());
        snapTo(packet.getX(), packet.getY(), packet.getZ(), packet.getYRot(), packet.getXRot());
    }

    // ---- saving

    public void load(ValueInput input) {
        setPos(input.read("Pos", Vec3.CODEC).orElse(Vec3.ZERO));
        setDeltaMovement(input.read("Motion", Vec3.CODEC).orElse(Vec3.ZERO));
        // Yaw and pitch are read from separate keys in this stub. The game keeps them together
        // under Rotation and also restores the UUID, fire, air and more.
        setYRot(input.getFloatOr("Yaw", 0.0F));
        setXRot(input.getFloatOr("Pitch", 0.0F));
        setOnGround(input.getBooleanOr("OnGround", false));
        setOldPosAndRot();
        readAdditionalSaveData(input);
    }

    /** Sets an entity's position for a rider. */
    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason {
        KILLED(false),
        DISCARDED(false),
        UNLOADED_TO_CHUNK(true),
        UNLOADED_WITH_PLAYER(false),
        CHANGED_DIMENSION(false);

        private final boolean save;

        RemovalReason(boolean save) {
            this.save = save;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
