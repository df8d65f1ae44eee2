/*
 * A ship entity that carries a block structure across water. On the server, each tick reads the
 * captain's movement keys and steps physics, anchor, moorings and ghost drift on a ShipMotion. It
 * then copies that motion's pose into the entity's position and synced yaw, pitch and roll,
 * carries riders, floods or bails the hold and checks whether the ship has sunk. Clients get the
 * structure, rotation and helm position through synced data and blend towards them over
 * INTERPOLATION_STEPS ticks. Every block edit ends in setStructure, which shifts the entity so the
 * blocks stay put in the world when the centre of mass moves. When the captain leaves a slow ship
 * near shore, the hull is turned back into blocks, with landing spots worked out before the
 * disassembly.
 */
package com.zenderio.ship;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.zenderio.Yarr;
import com.zenderio.item.ModItems;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class PirateShip extends Entity {
    /**
     * Upper bound checked in canAddPassenger; the captain counts towards it like any other rider.
     */
    public static final int MAX_CREW = 8;
    /**
     * Degrees either side of the bow a riding player may turn to; clampToBow pulls any wider look
     * back to this edge.
     */
    private static final float MAX_LOOK_ASIDE = 105f;
    /**
     * Number of client ticks over which both the position (through the linear interpolation
     * handler) and the rotation are blended towards a new server value.
     */
    private static final int INTERPOLATION_STEPS = 3;
    /** 4 hold cells per second per breach. */
    public static final int FLOOD_INTERVAL = 5;
    /**
     * Ticks between passes of crushLilyPads, so plants under the hull are checked four times a
     * second.
     */
    private static final int CRUSH_INTERVAL = 5;
    /** 1 cell per second of pumping, highest cell first. */
    public static final int BAIL_INTERVAL = 20;
    /**
     * Velocity length at or below which hasSunk treats the ship as lying still; a ship moving
     * faster is never counted as sunk.
     */
    private static final double AT_REST = 0.05;
    /** Horizontal speed below which the ship may drop anchor. */
    public static final double ANCHOR_SPEED = 0.06;

    /**
     * Empty until a structure is set. Any change re-sizes the bounding box through
     * onSyncedDataUpdated, on both sides.
     */
    private static final EntityDataAccessor<Optional<ShipStructure>> STRUCTURE =
            SynchedEntityData.defineId(PirateShip.class, ShipDataSerializers.STRUCTURE);
    /**
     * Synced copy of the server yaw, in radians, as positionRider converts the yaw difference to
     * degrees with 57.295776. Clients blend their own yaw field towards it.
     */
    private static final EntityDataAccessor<Float> YAW =
            SynchedEntityData.defineId(PirateShip.class, EntityDataSerializers.FLOAT);
    /**
     * Always holds an immutable list, because setMoorings stores a copy.
     */
    private static final EntityDataAccessor<List<ShipMoorings.Line>> MOORINGS =
            SynchedEntityData.defineId(PirateShip.class, ShipDataSerializers.MOORINGS);
    private static final EntityDataAccessor<Boolean> GHOST =
            SynchedEntityData.defineId(PirateShip.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> ANCHOR_CHAIN =
            SynchedEntityData.defineId(PirateShip.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> PITCH =
            SynchedEntityData.defineId(PirateShip.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ROLL =
            SynchedEntityData.defineId(PirateShip.class, EntityDataSerializers.FLOAT);
    /** Where the helmsman has put the wheel: −1, 0 or 1. The client turns this into the animation. */
    private static final EntityDataAccessor<Float> HELM_OVER =
            SynchedEntityData.defineId(PirateShip.class, EntityDataSerializers.FLOAT);
    /** Wheel angle with the helm hard over (135°). */
    public static final float WHEEL_HARD_OVER = (float) (3 * Math.PI / 4);
    /** How fast the wheel turns towards the hard-over position, as a fraction of the distance per tick. */
    private static final float WHEEL_SPEED = 0.15f;

    /**
     * Server-side simulation state whose pose the entity copies every tick. It is built in the
     * constructor, after loading, or lazily on the first server tick if still null.
     */
    private @Nullable ShipMotion motion;
    /**
     * UUID of the passenger at the helm. Only that passenger's input steers the ship, and clearing
     * it lets the next player who boards take the helm.
     */
    private @Nullable UUID captain;

    /**
     * Exists only so the seats map can be written and read as a list of entries.
     */
    private record Seat(UUID passenger, Vec3 pos) {
        static final Codec<Seat> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("passenger").forGetter(Seat::passenger),
                Vec3.CODEC.fieldOf("pos").forGetter(Seat::pos)
        ).apply(i, Seat::new));
    }

    /** Where each passenger stands, in ship coordinates. */
    private final Map<UUID, Vec3> seats = new HashMap<>();
    /** Where captain and crew step ashore once the anchor has been dropped. */
    private final Map<UUID, Vec3> anchoredLanding = new HashMap<>();
    /** Set while the hull is turning back into blocks, so departing riders do not start it again. */
    private boolean droppingAnchor;
    /** The pose the riders were last carried from; null when there is none to carry from. */
    private @Nullable ShipPose carriedFrom;
    /**
     * Keeps the block entities aboard and is ticked by the server each tick; its positions are in
     * the ship frame, which is why claim clears it.
     */
    private final ShipFittings fittings = new ShipFittings(this);
    /**
     * The last poses the ship took, newest first. A client sees the ship a little behind the
     * server, so clicks are also checked against these — see {@link #interact}.
     */
    private final ArrayDeque<ShipPose> recentPoses = new ArrayDeque<>();
    /**
     * With addFirst followed by removeLast whenever the size exceeds this, the deque holds at most
     * the last 20 server poses, one per tick.
     */
    private static final int RECENT_POSES = 20;
    /** Holes in the hull next to the hold. */
    private final Set<BlockPos> breaches = new HashSet<>();
    /** Hold cells that are full. */
    private final Set<BlockPos> flooded = new HashSet<>();
    /** How long the ship has been sunk, counted in steps of 20 ticks. */
    private int sunkTicks;

    /**
     * Set once the hull has been replaced by blocks, either by dropAnchor or by becomeWreck. The
     * next tick sees it and discards the entity.
     */
    private boolean anchored;

    /**
     * Current rotation and the previous tick's rotation; the previous values feed
     * pose(partialTick) and the rider turn in positionRider.
     */
    private float yaw, pitch, roll, yawO, pitchO, rollO;

    /** Where the wheel is. Only changes on the client, so it is never saved. */
    private float wheel, wheelO;

    /**
     * Client ticks still left to blend the rotation towards the synced target; reset to
     * INTERPOLATION_STEPS on every rotation update after the first.
     */
    private int rotationSteps;

    /**
     * False until the first rotation value reaches the client, so that first value is taken
     * directly instead of being blended in from zero.
     */
    private boolean rotationKnown;

    public PirateShip(EntityType<? extends PirateShip> type, Level level) {
        super(type, level);
        // Blocks may be placed inside the ship's box.
        this.blocksBuilding = false;
        // We move ourselves, without vanilla collision.
        this.noPhysics = true;
        // Only the server registers here. A client-side copy registers in recreateFromPacket once
        // the spawn packet has placed it.
        if (!level.isClientSide()) ShipCollision.track(this);
    }

    /**
     * Builds a ship from an assembled structure at a given pose.
     */
    public PirateShip(Level level, ShipStructure structure, ShipPose pose) {
        this(ModShips.SHIP, level);
        // The structure goes in before setPos, so the bounding box that follows the position
        // change is sized from the hull rather than from the default entity box.
        this.entityData.set(STRUCTURE, Optional.of(structure));
        this.motion = new ShipMotion(pose);
        this.setPos(pose.position());
        this.applyRotation(pose.yaw(), pose.pitch(), pose.roll());
        // Makes the previous rotation equal the current one, so the first rendered frame does not
        // swing in from zero.
        this.yawO = yaw; this.pitchO = pitch; this.rollO = roll;
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(STRUCTURE, Optional.empty());
        b.define(MOORINGS, List.of());
        b.define(YAW, 0f);
        b.define(PITCH, 0f);
        b.define(ROLL, 0f);
        b.define(HELM_OVER, 0f);
        b.define(GHOST, false);
        b.define(ANCHOR_CHAIN, 0f);
    }

    private final ShipAnchor anchor = new ShipAnchor(this);
    /** The ship's height smoothed over time; NaN until it is first taken. */
    private double calmY = Double.NaN;
    /** Fraction of the gap to the current height closed each tick. */
    private static final double CALM_SMOOTHING = 0.005;

    /** The smoothed height, or the current one before any was taken. */
    public double calmY() {
        // Before the first server tick, or after loading a save without calm_y, NaN means "not yet
        // taken", so the live height stands in.
        return Double.isNaN(calmY) ? getY() : calmY;
    }

    public ShipAnchor anchor() {
        return anchor;
    }

    /** Length of anchor chain paid out; synced to clients. */
    public float anchorChain() {
        return entityData.get(ANCHOR_CHAIN);
    }

    void setAnchorChain(float metres) {
        // Writes only when the length differs, leaving the synced entry untouched on repeated
        // equal values.
        if (entityData.get(ANCHOR_CHAIN) != metres) entityData.set(ANCHOR_CHAIN, metres);
    }

    /** Ghost ship counters; a ghost is fading while {@code ghostFading} is positive. */
    int ghostIdleTicks, ghostFading;
    public boolean isFading() {
        // A non-ghost ship is never fading, whatever ghostFading holds.
        return isGhost() && ghostFading > 0;
    }

    public boolean isGhost() {
        return entityData.get(GHOST);
    }

    public void setGhost(boolean ghost) {
        entityData.set(GHOST, ghost);
    }

    /**
     * Turns this ghost into an ordinary ship whose origin is the given helm block, and clears the flag.
     *
     * @param helm the ghost's helm block in the old ship frame
     */
    public void claim(BlockPos helm) {
        // The structure is taken with its block entity data, so contents survive the
        // fittings.clear below; an ordinary ship, or one without a structure, is left unchanged.
        ShipStructure structure = structureWithContents();
        if (structure == null || !isGhost()) return;

        fittings.clear();
        // Every ship-frame position is moved by minus the helm cell, so each keeps pointing at the
        // same block. For example, with the helm at (2,0,-1), a breach at (3,1,-1) becomes
        // (1,1,-1).
        var shift = Vec3.atLowerCornerOf(helm);
        seats.replaceAll((uuid, vec3) -> vec3.subtract(shift));
        var movedBreaches = new HashSet<BlockPos>();
        breaches.forEach(b -> movedBreaches.add(b.subtract(helm)));
        breaches.clear(); breaches.addAll(movedBreaches);
        var movedFlooded = new HashSet<BlockPos>();
        flooded.forEach(b -> movedFlooded.add(b.subtract(helm)));
        flooded.clear(); flooded.addAll(movedFlooded);
        setMoorings(moorings().stream().map(line ->
                new ShipMoorings.Line(line.aboard().subtract(helm), line.ashore(), line.length())).toList());

        // New origin at the helm cell, keeping the heading.
        entityData.set(STRUCTURE, Optional.of(structure.movedTo(helm, structure.forward())));
        setGhost(false);
        // The origin moved, so the box derived from the new structure is rebuilt right away.
        setBoundingBox(makeBoundingBox(position()));
    }

    @Nullable
    public ShipStructure structure() {
        return entityData.get(STRUCTURE).orElse(null);
    }

    public ShipPose pose() {
        return new ShipPose(position(), yaw, pitch, roll);
    }

    /** Move every rider with the ship their feet were standing on — {@link ShipCollision#carry}. */
    public void carryRiders() {
        // Compares the pose now with the pose from the last call, so the first call after a reset
        // only records.
        ShipPose now = pose();
        // Nothing to carry from yet, e.g. on the first tick or after the structure changed.
        if (carriedFrom != null && structure() != null) ShipCollision.carry(this, carriedFrom, now);
        // Stored after carrying, so the next call moves riders only by the change since this one.
        carriedFrom = now;
    }

    /**
     * Render-time pose blended between the last and current tick by partialTick, in both position
     * and rotation.
     */
    public ShipPose pose(float partialTick) {
        return new ShipPose(
                new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ())),
                Mth.lerp(partialTick, yawO, yaw),
                Mth.lerp(partialTick, pitchO, pitch),
                Mth.lerp(partialTick, rollO, roll));
    }

    @Nullable
    public ShipMotion motion() {
        return motion;
    }

    /** The passenger in charge of the helm. Null while nobody holds it. */
    @Nullable
    public UUID captain() {
        return captain;
    }

    @Override public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        // Client copies register for collision once they exist in the client level.
        ShipCollision.track(this);
    }

    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (STRUCTURE.equals(key)) {
            // The box spans the hull, so it must follow any structure change, including
            // rigging-only changes made by setRigging.
            this.setBoundingBox(this.makeBoundingBox(this.position()));
        }
        // Only clients blend rotation, because on the server these values come from applyRotation,
        // which already set the fields.
        if (level().isClientSide() && (YAW.equals(key) || PITCH.equals(key) || ROLL.equals(key))) {
            // The first update: adopt the rotation directly.
            if (rotationKnown) rotationSteps = INTERPOLATION_STEPS;
            else { yaw = yawO = entityData.get(YAW); pitch = pitchO = entityData.get(PITCH); roll = rollO = entityData.get(ROLL); rotationKnown = true; }
        }
    }

    @Override public void tick() {
        super.tick();
        // The previous rotation is stored before any change this tick, so yaw - yawO in
        // positionRider and the render lerp cover exactly this tick's turn.
        yawO = yaw; pitchO = pitch; rollO = roll;
        ShipStructure structure = structure();
        // Without a structure there is nothing to simulate or carry; the entity just idles.
        if (structure == null) return;
        // Registered again every tick, on both sides, before any return can skip it.
        ShipCollision.track(this);
        // The hull has already been turned back into blocks: this entity is done.
        if (anchored) {
            discard();
            return;
        }

        if (level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            // Covers a ship loaded or spawned without motion; it starts from wherever the entity
            // stands.
            if (motion == null) motion = new ShipMotion(pose());

            // Checked once a second; takeTheHelm also checks on demand.
            if (tickCount % 20 == 0) forgetAbsentCaptain();
            net.minecraft.world.entity.player.Input input = captainInput();
            // Forward wins if both keys are held: forward and backward together give 1.
            float throttle = input.forward() ? 1f : input.backward() ? -1f : 0f;
            // Every 40 ticks the captain is reminded that pushing the throttle does nothing while
            // there is no rigging.
            if (throttle != 0f && ShipPhysics.rigging(structure) == 0 && tickCount % 40 == 0) {
                tellCaptain(Component.translatable("zenderio.ship.no_sails"));
            }
            // Right gives +1, left -1, and the captain's hat scales it. For example, right with a
            // tricorn gives 1.35.
            float rudder = (input.right() ? 1 : input.left() ? -1 : 0) * turnBonus();
            ShipEnvironment.WithShips environment = new ShipEnvironment.WithShips(ShipEnvironment.of(serverLevel), otherShipsNearby());
            // Vec3 is immutable, so this keeps the velocity from before the physics step, which is
            // what the ram below uses.
            Vec3 priorVelocity = motion.velocity;
            if (isGhost()) {
                // A ghost ignores the captain's rudder and steers itself.
                rudder = GhostShips.steerClearOfShallows(serverLevel, this);
            }
            ShipPhysics.step(structure, motion, throttle, rudder, environment, flooded);
            // Only the sign is synced, so a 1.35 tricorn rudder still shows the wheel hard over at
            // 1.
            entityData.set(HELM_OVER, Math.signum(rudder));
            // The anchor is told whether someone holds the helm.
            anchor.tick(serverLevel, motion, captain != null);

            // Tied to the quay, the ship obeys the rope rather than the sea.
            List<ShipMoorings.Line> lines = moorings();
            if (!lines.isEmpty()) {
                ShipMoorings.hold(this, motion, lines);
                // Lines that have come adrift are let go.
                if (tickCount % 20 == 0) {
                    // Adrift lines are checked once a second; a null result means none came loose.
                    List<ShipMoorings.Line> gone = ShipMoorings.adrift(this, lines);
                    if (gone != null) letGo(serverLevel, gone);
                }
            }

            // Nobody takes the wheel of a ghost; it drifts and eventually vanishes.
            if (isGhost()) {
                GhostShips.drift(this, motion);
                // Checked every 100 ticks, and the return stops the rest of the tick running on a
                // discarded entity.
                if (tickCount % 100 == 0 && GhostShips.vanishes(serverLevel, this)) {
                    discard();
                    return;
                }
            }

            // Running into another ship affects the motion of both.
            ShipEnvironment.Obstacle hit = environment.hit();
            // Only a server-ticked ship with its own motion can take a share of the impact.
            if (hit != null && hit.ship() != null && hit.ship().motion() != null) {
                ShipPhysics.ram(structure, priorVelocity, hit.structure(), hit.ship().motion());
            }

            // The entity adopts the simulated pose; applyRotation also pushes the rotation to
            // clients.
            setPos(motion.pose.position());
            applyRotation(motion.pose.yaw(), motion.pose.pitch(), motion.pose.roll());

            // Remember recent poses so clicks from lagging clients can be matched — see interact.
            recentPoses.addFirst(pose());
            // Trimmed from the old end, so the deque stays newest first as aimedAt expects.
            if (recentPoses.size() > RECENT_POSES) recentPoses.removeLast();
            // Exponential smoothing: each tick closes 0.5% of the gap. For example, with calmY 60
            // and height 62, calmY becomes 60.01.
            calmY = Double.isNaN(calmY) ? getY() : calmY + (getY() - calmY) * CALM_SMOOTHING;
            // Done after setPos and applyRotation, so riders follow the new pose.
            carryRiders();

            // Flooding runs every 5 ticks, or four cells per second per breach, and bailing every
            // 20 ticks, one cell per second; each only runs when its set is non-empty.
            if (!breaches.isEmpty() && tickCount % FLOOD_INTERVAL == 0) flood(serverLevel);
            if (!flooded.isEmpty() && tickCount % BAIL_INTERVAL == 0) bail(serverLevel);
            if (tickCount % CRUSH_INTERVAL == 0) crushLilyPads(serverLevel);
            fittings.tick(serverLevel);


            if (tickCount % 20 == 0) {
                // Counts up by 20 once a second while the ship is sunk and returns to 0 as soon as
                // it is not. With a rule value of 600, that means 30 sunk checks in a row.
                sunkTicks = hasSunk(serverLevel) ? sunkTicks + 20 : 0;
                // Compared in ticks with the game rule, so a ship has to stay sunk the whole time
                // before it settles as a wreck.
                if (sunkTicks >= serverLevel.getGameRules().get(ModShips.SUNK_SHIPS_SETTLE_AFTER))
                    becomeWreck(serverLevel);
            }
        } else {
            // Smooth the position between synced packets.
            getInterpolation().interpolate();
            if (rotationSteps > 0) {
                // A fraction of the remaining steps, so the target is reached exactly.
                float a = 1f / rotationSteps;
                // With 3 steps, the factors are 1/3, 1/2 and then 1, so the last step lands
                // exactly on the synced value.
                yaw = Mth.lerp(a, yaw, entityData.get(YAW));
                pitch = Mth.lerp(a, pitch, entityData.get(PITCH));
                roll = Mth.lerp(a, roll, entityData.get(ROLL));
                rotationSteps--;
            }
            wheelO = wheel;
            // The wheel closes 15% of the gap to helm-over × 135° each tick. From 0, with the helm
            // at 1, it first moves to about 0.353 rad.
            wheel += (entityData.get(HELM_OVER) * WHEEL_HARD_OVER - wheel) * WHEEL_SPEED;

            // Carry riders with the interpolated hull every tick.
            carryRiders();
        }
    }

    /** The wheel's angle, which the helmsman turns towards helm-over. 0 is midships. */
    public float wheel(float partialTick) {
        // Blended between ticks for smooth rendering.
        return Mth.lerp(partialTick, wheelO, wheel);
    }

    @Override protected InterpolationHandler createInterpolationHandler() {
        return LinearInterpolationHandler.create(this, INTERPOLATION_STEPS);
    }

    private void applyRotation(float yaw, float pitch, float roll) {
        this.yaw = yaw; this.pitch = pitch; this.roll = roll;
        // Server-side writer of the synced rotation; clients read these in onSyncedDataUpdated and
        // tick.
        entityData.set(YAW, yaw);
        entityData.set(PITCH, pitch);
        entityData.set(ROLL, roll);
    }

    private List<ShipEnvironment.Obstacle> otherShipsNearby() {
        var result = new java.util.ArrayList<ShipEnvironment.Obstacle>();
        // Other hulls within 2 blocks of this ship's box are offered to the physics as obstacles;
        // ships without a structure are skipped.
        for (PirateShip other : ShipCollision.shipsNear(level(), getBoundingBox().inflate(2))) {
            if (other == this || other.structure() == null) continue;
            result.add(new ShipEnvironment.Obstacle(other.structure(), other.pose(), other));
        }
        return result;
    }

    /** A captain wearing a tricorn turns sharper. */
    public float turnBonus() {
        // Only the captain's hat counts; another passenger in a tricorn changes nothing.
        for (var passenger : getPassengers()) {
            if (passenger.getUUID().equals(captain) && passenger instanceof Player player
                    && wearsTricorn(player)) {
                return ShipPhysics.TRICORN_TURN_BONUS;
            }
        }
        return 1;
    }

    /** Whether the player wears a tricorn on their head. */
    public static boolean wearsTricorn(Player player) {
        // Checks only the head slot.
        return player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD).is(com.zenderio.item.ModItems.TRICORN);
    }

    /** With {@code captains_need_tricorn} on, taking the helm needs the hat. */
    public static boolean mayCaptain(Player player) {
        // On a client the rule cannot be read, so this returns true there and the server decides.
        if (player.level() instanceof net.minecraft.server.level.ServerLevel serverLevel
                && serverLevel.getGameRules().get(ModShips.CAPTAINS_NEED_TRICORN)
                && !wearsTricorn(player)) {
            player.sendOverlayMessage(Component.translatable("zenderio.ship.needs_tricorn"));
            return false;
        }
        return true;
    }

    private net.minecraft.world.entity.player.Input captainInput() {
        for (var passenger : getPassengers()) {
            if (passenger.getUUID().equals(captain) && passenger instanceof ServerPlayer player) {
                // The captain's last sent movement keys; other passengers have no effect on
                // steering.
                return player.getLastClientInput();
            }
        }
        // With no captain aboard the input is empty, so throttle and rudder both come out as 0.
        return net.minecraft.world.entity.player.Input.EMPTY;
    }

    /** The block entities aboard. */
    public ShipFittings fittings() {
        return fittings;
    }

    public net.minecraft.world.InteractionResult interact(
            Player player, net.minecraft.world.InteractionHand hand, Vec3 location) {
        ShipStructure structure = structure();
        if (structure == null) return net.minecraft.world.InteractionResult.PASS;

        // Reach by where the crosshair points, not by the box: right-clicking the air
        // beside a ship should not work.
        Vec3 eye = player.getEyePosition();
        // The ray reaches one block past the player's interaction range, from the eye along the
        // look direction.
        Vec3 reach = eye.add(player.getViewVector(1).scale(player.blockInteractionRange() + 1));
        ShipCollision.ShipHit hit = ShipCollision.raycast(level(), eye, reach);
        // Another ship in front of this one takes the click, so this one passes.
        if (hit != null && hit.ship() != this) return net.minecraft.world.InteractionResult.PASS;

        ItemStack stack = player.getItemInHand(hand);
        // The client shows the ship a little behind the server: if the current pose does not
        // hit a usable block, try the poses the player may have seen.
        if (!level().isClientSide() && (hit == null || !ShipFittings.isUsable(structure.stateAt(hit.shipPos()), stack))) hit = aimedAt(eye, reach, stack, hit);
        // Nothing on this hull was under the crosshair at any recent pose.
        if (hit == null) return net.minecraft.world.InteractionResult.PASS;

        BlockState clicked = structure.stateAt(hit.shipPos());
        // Riders aboard may only use cannons.
        boolean useful = ShipFittings.isUsable(clicked, stack);
        // A rider aboard may only use a cannon; anything else, including building, passes.
        if (player.getVehicle() == this
                && (!useful || !(clicked.getBlock() instanceof com.zenderio.cannon.CannonBlock))) {
            return net.minecraft.world.InteractionResult.PASS;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // Usable blocks go to the fittings, and everything else is treated as a placement
            // attempt on the hit face.
            return useful ? fittings.use(serverPlayer, hand, hit.shipPos())
                    : ShipBuilding.place(serverPlayer, hand, hit);
        }
        // A client cannot act, so it only reports success for what the server might accept: usable
        // blocks and block items.
        return useful || stack.getItem() instanceof net.minecraft.world.item.BlockItem
                ? net.minecraft.world.InteractionResult.SUCCESS : net.minecraft.world.InteractionResult.PASS;
    }

    /** The first hit on a usable block at one of the recent poses, or else the given hit. */
    private ShipCollision.@Nullable ShipHit aimedAt(Vec3 eye, Vec3 reach, ItemStack stack, ShipCollision.@Nullable ShipHit wasThere) {
        // The newest pose is tried first, so the most recent matching pose wins. The current-pose
        // hit is returned only when no recent pose hits a usable block.
        for (ShipPose then : recentPoses) {
            var hit = ShipCollision.raycast(this, then, eye, reach);
            if (hit != null && ShipFittings.isUsable(structure().stateAt(hit.shipPos()), stack)) return hit;
        }
        return wasThere;
    }

    public boolean hasExactlyOnePlayerPassenger() {
        return false;
    }

    /** Forgets the captain status if they are no longer on board. */
    private void forgetAbsentCaptain() {
        // A captain whose UUID is no longer among the passengers is dropped, so the helm becomes
        // free.
        if (captain != null && getPassengers().stream().noneMatch(p -> p.getUUID().equals(captain))) captain = null;
    }

    public boolean takeTheHelm(Player player) {
        forgetAbsentCaptain();
        ShipStructure structure = structure();
        // Refused while someone holds the helm, when the player already rides this ship, on a
        // ghost, or when the hat rule fails (which also messages the player).
        if (structure == null || captain != null || player.getVehicle() == this || isGhost() || !mayCaptain(player)) return false;
        // Because captain is null at this point, board makes the player captain; the seat argument
        // is not used on that path.
        board(player, helmSeat(structure));
        return true;
    }

    public void replaceBlock(BlockPos pos, BlockState state) {
        ShipStructure old = structure();
        // Only cells already in the hull are replaced, and setStructure keeps the blocks fixed in
        // the world.
        if (old != null && old.partAt(pos) != null) setStructure(old.withState(pos, state));
    }

    public List<ShipMoorings.Line> moorings() {
        return entityData.get(MOORINGS);
    }

    public void setMoorings(List<ShipMoorings.Line> lines) {
        entityData.set(MOORINGS, List.copyOf(lines));
    }

    /** The captain takes in every mooring line, getting the rope back. */
    private void castOffMoorings(Player captain) {
        // Client calls and ships with no lines do nothing.
        List<ShipMoorings.Line> lines = moorings();
        if (lines.isEmpty() || level().isClientSide()) return;
        setMoorings(List.of());
        if (!captain.hasInfiniteMaterials()) {
            // One rope per line. Inventory.add shrinks the stack by what fitted, so only the
            // leftover is dropped at the captain's feet.
            ItemStack rope = new ItemStack(ModItems.ROPE, lines.size());
            if (!captain.getInventory().add(rope) && !rope.isEmpty()) {
                Containers.dropItemStack(level(), captain.getX(), captain.getY(), captain.getZ(), rope);
            }
        }
        if (captain instanceof ServerPlayer player) {
            player.sendOverlayMessage(Component.translatable("zenderio.ship.cast_off_lines", lines.size()));
        }
    }

    /** Raises every lowered gangplank that has room to swing up. */
    private void haulInGangplanks() {
        // Client calls and shipless calls do nothing.
        ShipStructure structure = structure();
        if (structure == null || level().isClientSide()) return;
        Map<BlockPos, BlockState> changes = new HashMap<>();
        for (ShipStructure.Part part : structure.parts()) {
            BlockState state = part.state();
            // Only lowered lower halves are handled, so each two-block gangplank is swung once.
            if (!GangplankBlock.isLowered(state) || state.getValue(GangplankBlock.HALF) != DoubleBlockHalf.LOWER) continue;
            Map<BlockPos, BlockState> raised = GangplankBlock.swung(state, part.pos(),
                    cell -> structure.partAt(cell) == null && !changes.containsKey(cell));
            if (raised != null) changes.putAll(raised);
        }
        if (!changes.isEmpty()) {
            // All swings are applied as one change, with connecting blocks updated, and a single
            // sound plays at the ship's position.
            changeBlocks(ShipBuilding.withConnections(structure, changes, this));
            Vec3 at = position();
            GangplankBlock.playSound(level(), at.x, at.y, at.z, false);
        }
    }

    /** Drops the given lines, leaving their rope where they were tied aboard. */
    private void letGo(ServerLevel level, List<ShipMoorings.Line> gone) {
        // A mutable copy, since the synced list is immutable.
        List<ShipMoorings.Line> kept = new ArrayList<>(moorings());
        kept.removeAll(gone);
        setMoorings(kept);
        for (ShipMoorings.Line line : gone) {
            // Each rope drops at the world position of the cell the line was tied to aboard.
            Vec3 at = pose().toWorld(structure(), Vec3.atCenterOf(line.aboard()));
            Containers.dropItemStack(level, at.x, at.y, at.z, new ItemStack(ModItems.ROPE));
        }
    }

    public void setRigging(List<Rigging.Line> rigging) {
        ShipStructure old = structure();
        // Stored directly, without setStructure, so the entity is not moved.
        if (old != null) entityData.set(STRUCTURE, Optional.of(old.withRigging(rigging)));
    }

    /** Swaps in a changed structure, moving the entity so the blocks stay where they were in the world. */
    private void setStructure(ShipStructure changed) {
        ShipStructure old = structure();
        ShipPose pose = pose();
        // The entity's position is the centre of mass, so the change in centre of mass, rotated
        // into the world, is how far the entity must move for the blocks to stay put. For example,
        // if removing blocks moves it 1 along ship x at a yaw of half a turn, the entity moves 1
        // the other way in the world.
        Vec3 shift = ShipPose.rotate(pose.rotation(old), changed.centerOfMass().subtract(old.centerOfMass()));
        entityData.set(STRUCTURE, Optional.of(changed));
        setPos(position().add(shift));
        if (motion != null) {
            // The simulation pose moves by the same amount, or the next tick would snap the entity
            // back.
            motion.pose = new ShipPose(motion.pose.position().add(shift), motion.pose.yaw(), motion.pose.pitch(), motion.pose.roll());
        }
        // The old pose describes the old frame, so carrying skips one call instead of jerking
        // riders by the shift.
        carriedFrom = null;
        // Rebuilt after the new position is set.
        setBoundingBox(makeBoundingBox(position()));
    }

    public void destroyBlocks(Set<BlockPos> destroyed) {
        ShipStructure old = structure();
        // Needs a structure, the server and at least one position.
        if (old == null || !(level() instanceof ServerLevel level) || destroyed.isEmpty()) return;
        Map<BlockPos, BlockState> changes = new HashMap<>();
        for (BlockPos pos : destroyed) {
            ShipStructure.Part part = old.partAt(pos);
            // Positions outside the hull are skipped without effect.
            if (part == null) continue;
            Vec3 at = pose().toWorld(old, Vec3.atCenterOf(pos));
            // Each destroyed block gets 20 particles and its break sound at its world position.
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, part.state()), at.x, at.y, at.z, 20, 0.3, 0.3, 0.3, 0.1);
            level.playSound(null, at.x, at.y, at.z, part.state().getSoundType().getBreakSound(), SoundSource.BLOCKS, 1f, 0.8f);
            changes.put(pos, Blocks.AIR.defaultBlockState());
        }
        // Removals go through changeBlocks, with connecting blocks updated, so fittings, breaches
        // and flooding stay consistent.
        changeBlocks(ShipBuilding.withConnections(old, changes, this));
    }

    public void changeBlocks(Map<BlockPos, BlockState> changes) {
        ShipStructure old = structure();
        if (old == null || changes.isEmpty() || !(level() instanceof ServerLevel level)) return;
        changes.forEach((pos, state) -> {
            ShipStructure.Part part = old.partAt(pos);
            if (state.isAir()) {
                // Removing a cell that holds no block is ignored. The return inside the lambda
                // moves on to the next change.
                if (part == null) return;
                Vec3 at = pose().toWorld(old, Vec3.atCenterOf(pos));
                // A container's contents are dropped where the block stood before the fitting is
                // forgotten.
                if (fittings.remove(pos) instanceof Container container) {
                    Containers.dropContents(level, BlockPos.containing(at), container);
                }
                // A removed block next to the hold lets the water in.
                for (Direction direction : Direction.values()) {
                    // A new hole beside a dry or flooded hold cell becomes a breach; one breach
                    // entry is enough however many sides touch the hold.
                    if (isHold(old, pos.relative(direction))) {
                        breaches.add(pos.immutable());
                        return;
                    }
                }
                return;
            }
            // The fitting is dropped only when the block type changes, so a state change of the
            // same block keeps its block entity.
            if (part != null && !part.state().is(state.getBlock())) fittings.remove(pos);
            // A cell that now holds a block can be neither a breach nor flooded.
            breaches.remove(pos);
            flooded.remove(pos);
        });
        ShipStructure changed = old.withBlocks(changes);
        // A null result from withBlocks discards the entity instead of keeping a ship without a
        // hull.
        if (changed == null) {
            discard();
            return;
        }
        setStructure(changed);
    }

    /** Empties the highest flooded cell, unless a breach is still taking water. */
    private void bail(ServerLevel level) {
        ShipStructure structure = structure();
        ShipPose pose = pose();
        // Bailing waits while any breach is still taking water, so pumping never undoes flooding
        // under way.
        for (BlockPos breach : breaches) {
            if (takingWater(level, structure, pose, breach)) return;
        }
        BlockPos highest = null;
        double highestY = -Double.MAX_VALUE;
        for (BlockPos cell : flooded) {
            double y = pose.toWorld(structure, Vec3.atCenterOf(cell)).y;
            // Cells that now hold a block are passed over, and of the rest the highest in the
            // world is bailed first.
            if (structure.partAt(cell) == null && y > highestY) {
                highest = cell;
                highestY = y;
            }
        }
        if (highest == null) {
            // Every remaining flooded cell holds a block, so the set is emptied.
            flooded.clear();
            return;
        }
        flooded.remove(highest);
        // The bailed cell goes back into the dry hold, and the structure is swapped through
        // setStructure.
        Set<BlockPos> dry = new HashSet<>(structure.dryCells());
        dry.add(highest);
        setStructure(structure.withDryCells(dry));
    }

    /** Each breach under water floods the lowest dry cell it reaches. */
    private void flood(ServerLevel level) {
        ShipStructure structure = structure();
        Set<BlockPos> dry = new HashSet<>(structure.dryCells());
        ShipPose pose = pose();
        boolean changed = false;
        // Iterates over a copy of the breaches.
        for (BlockPos breach : List.copyOf(breaches)) {
            if (!takingWater(level, structure, pose, breach)) continue;
            BlockPos lowest = null;
            double lowestY = Double.MAX_VALUE;
            // Each breach floods only dry cells joined to it through the hold, picking the lowest
            // in the world.
            for (BlockPos cell : reachableDryCells(breach, dry)) {
                double y = pose.toWorld(structure, Vec3.atCenterOf(cell)).y;
                if (y < lowestY) {
                    lowest = cell;
                    lowestY = y;
                }
            }
            if (lowest == null) continue;
            // The running dry set is updated per breach, so two breaches in one pass flood two
            // different cells.
            dry.remove(lowest);
            flooded.add(lowest);
            changed = true;
        }
        // setStructure runs once at the end, and only if a cell flooded.
        if (changed) setStructure(structure.withDryCells(dry));
    }

    private boolean takingWater(ServerLevel level, ShipStructure structure, ShipPose pose, BlockPos breach) {
        Vec3 hole = pose.toWorld(structure, Vec3.atCenterOf(breach));
        double sea = ShipCollision.seaLevelAt(level, hole);
        // Where there is no sea surface, no water comes in.
        if (Double.isNaN(sea)) return false;
        // A hole that opens only downwards into the hold takes water once the sea is above the top
        // of the hole. Any other hole takes it once the sea is above the bottom. With the hole
        // centre at 62.5, a side breach floods above 62.0 and a roof-only breach above 63.0.
        double sill = opensUpwards(structure, breach) ? hole.y + 0.5 : hole.y - 0.5;
        return sea > sill;
    }

    /** Whether the breach only touches the hold from above. */
    private boolean opensUpwards(ShipStructure structure, BlockPos breach) {
        // The cell below must be hold and no horizontal neighbour may be, so holes above the hold
        // alone count.
        if (!isHold(structure, breach.below())) return false;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (isHold(structure, breach.relative(direction))) return false;
        }
        return true;
    }

    private boolean isHold(ShipStructure structure, BlockPos cell) {
        // A flooded cell still counts as hold.
        return structure.dryCells().contains(cell) || flooded.contains(cell);
    }

    /** Dry cells reachable from the given cell through dry or flooded hold cells. */
    private Set<BlockPos> reachableDryCells(BlockPos from, Set<BlockPos> dry) {
        // Breadth-first walk over six neighbours through dry and flooded cells. Flooded cells are
        // passed through but not returned, and the starting breach itself is never in the result.
        Set<BlockPos> reached = new HashSet<>();
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(from);
        visited.add(from);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                boolean isDry = dry.contains(next);
                if ((isDry || flooded.contains(next)) && visited.add(next)) {
                    if (isDry) reached.add(next);
                    queue.add(next);
                }
            }
        }
        return reached;
    }

    private void crushLilyPads(ServerLevel level) {
        ShipStructure structure = structure();
        ShipPose pose = pose();
        for (ShipStructure.Part part : structure.parts()) {
            // Each hull block is mapped to the world cell it now covers.
            BlockPos at = BlockPos.containing(pose.toWorld(structure, Vec3.atCenterOf(part.pos())));
            BlockState there = level.getBlockState(at);
            if (there.is(ShipEnvironment.CRUSHED_BY_SHIPS)) {
                // Blocks tagged as crushed are broken with drops, with the ship as breaker.
                level.destroyBlock(at, true, this);
                continue;
            }
            if (there.is(CUT_BY_HULLS)) cut(level, at);
        }
        // The hold's dry cells also cut tagged blocks, so they do not sit inside the hull.
        for (BlockPos cell : structure.dryCells()) {
            BlockPos at = BlockPos.containing(pose.toWorld(structure, Vec3.atCenterOf(cell)));
            if (level.getBlockState(at).is(CUT_BY_HULLS)) cut(level, at);
        }
    }

    public static final TagKey<Block> CUT_BY_HULLS = TagKey.create(Registries.BLOCK, Yarr.id("cut_by_hulls"));

    /** Replaces the block with the fluid it held, if any. */
    private void cut(ServerLevel level, BlockPos at) {
        // Leaves only the fluid: a waterlogged block becomes water, a dry one air. UPDATE_ALL updates
        // neighbours and clients.
        level.setBlock(at, level.getFluidState(at).createLegacyBlock(), Block.UPDATE_ALL);
    }

    /** Whether the ship is at rest with its helm under the sea surface. */
    private boolean hasSunk(ServerLevel level) {
        // A ship still moving faster than AT_REST is never counted as sunk.
        if (motion == null || motion.velocity.length() > AT_REST) return false;
        ShipStructure structure = structure();
        ShipPose pose = pose();
        // The helm sits at ship origin, so its block centre is mapped to the world.
        Vec3 helm = pose.toWorld(structure, Vec3.atCenterOf(BlockPos.ZERO));
        double sea = ShipCollision.seaLevelAt(level, helm);
        // Sunk means the top of the helm block is below the sea surface.
        return !Double.isNaN(sea) && helm.y + 0.5 < sea;
    }

    public void founder() {
        // Does nothing on a client or for a ship already removed.
        if (level() instanceof ServerLevel level && !isRemoved()) {
            calmY = getY();
            becomeWreck(level);
        }
    }

    private void becomeWreck(ServerLevel level) {
        // Set first, so the ejections below do not trigger the captain-left anchoring in
        // removePassenger.
        droppingAnchor = true;
        ShipAssembler.placeWreck(level, this);
        ejectPassengers();
        // The next tick sees this and discards the entity.
        anchored = true;
    }

    /** The structure together with the saved block entities aboard. */
    @Nullable
    public ShipStructure structureWithContents() {
        ShipStructure structure = structure();
        // fittings.save is folded into the structure, so block entity data travels with it.
        return structure == null ? null : structure.withBlockEntities(fittings.save());
    }

    /** The first player aboard without a captain takes the helm; everyone else gets a deck seat. */
    public void board(Entity passenger, Vec3 near) {
        ShipStructure structure = structure();
        if (structure == null) return;
        // Only a player can become captain. The helm goes to the first one who boards while nobody
        // holds it.
        if (captain == null && passenger instanceof Player player) {
            captain = passenger.getUUID();
            seats.put(passenger.getUUID(), helmSeat(structure));
            // Taking the helm frees the ship: mooring lines are taken in and lowered gangplanks
            // raised.
            castOffMoorings(player);
            haulInGangplanks();
        } else {
            seats.put(passenger.getUUID(), deckSeatNear(structure, near));
        }
        // The ride is forced.
        passenger.startRiding(this, true, true);
    }

    /** One block behind the helm. */
    public static Vec3 helmSeat(ShipStructure structure) {
        // Example: with forward (0,0,1), the seat is at (0.5,0,-0.5), half a block off the helm's
        // centre line towards the stern.
        Vec3 back = structure.forwardVector().scale(-1);
        return new Vec3(0.5 + back.x, 0, 0.5 + back.z);
    }

    /** The free spot on deck with two blocks of headroom closest to {@code near}. */
    private Vec3 deckSeatNear(ShipStructure structure, Vec3 near) {
        // Falls back to the helm seat if no deck spot qualifies.
        Vec3 best = helmSeat(structure);
        double bestDistance = Double.MAX_VALUE;
        for (ShipStructure.Part part : structure.parts()) {
            BlockPos pos = part.pos();
            // A spot needs the two cells above the part to be free of hull.
            if (structure.partAt(pos.above()) != null || structure.partAt(pos.above(2)) != null) continue;
            Vec3 seat = new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
            // A spot counts as taken if another seat is within half a block of it.
            boolean taken = seats.values().stream().anyMatch(other -> other.distanceToSqr(seat) < 0.25);
            double distance = seat.distanceToSqr(near);
            if (!taken && distance < bestDistance) {
                best = seat;
                bestDistance = distance;
            }
        }
        return best;
    }

    protected boolean canAddPassenger(Entity passenger) {
        return getPassengers().size() < MAX_CREW;
    }

    @Override protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        ShipStructure structure = structure();
        if (structure == null) {
            super.positionRider(passenger, moveFunction);
            return;
        }
        Vec3 seat = seats.getOrDefault(passenger.getUUID(), helmSeat(structure));
        // Riders without a seat stand at the helm seat. Seats are mapped through the current pose
        // every tick.
        Vec3 at = pose().toWorld(structure, seat);
        moveFunction.accept(passenger, at.x, at.y, at.z);
        // Turn riders with the ship.
        float turn = ShipPose.riderYawChange(Mth.wrapDegrees((yaw - yawO) * 57.295776f) * Mth.DEG_TO_RAD);
        passenger.setYRot(passenger.getYRot() + turn);
        passenger.setYHeadRot(passenger.getYHeadRot() + turn);
        if (passenger instanceof LivingEntity living) living.setYBodyRot(living.yBodyRot + turn);
        // Players are also held within the bow limit.
        if (passenger instanceof Player) clampToBow(passenger);
    }

    /** The yaw, in degrees, of the way the bow points. */
    private float bowYaw() {
        ShipStructure structure = structure();
        if (structure == null) return 0f;
        Vec3 heading = pose().heading(structure);
        // atan2(-x, z) matches the game's yaw convention. A heading of (0,0,1) gives 0°, and
        // (-1,0,0) gives 90°.
        return (float) Mth.atan2(-heading.x, heading.z) * 57.295776f;
    }

    /** Keeps the passenger looking within {@link #MAX_LOOK_ASIDE} of the bow; returns the yaw change. */
    private float clampToBow(Entity passenger) {
        float bow = bowYaw();
        // The body is set to face the bow, and only the look yaw is limited.
        if (passenger instanceof LivingEntity living) living.setYBodyRot(bow);
        // Example: with the bow at 0° and the player at 150°, delta 150 clamps to 105. The yaw
        // becomes 105 and -45 is returned.
        float delta = Mth.wrapDegrees(passenger.getYRot() - bow);
        float clamped = Mth.clamp(delta, -MAX_LOOK_ASIDE, MAX_LOOK_ASIDE);
        passenger.setYRot(passenger.getYRot() + clamped - delta);
        return clamped - delta;
    }

    public void onPassengerTurned(Entity passenger) {
        // The previous yaw gets the same correction, so the pull back is not rendered as a turn.
        if (passenger instanceof Player) passenger.yRotO += clampToBow(passenger);
    }

    private void tellCaptain(Component message) {
        for (Entity passenger : getPassengers()) {
            if (passenger.getUUID().equals(captain) && passenger instanceof ServerPlayer player) {
                player.sendOverlayMessage(message);
            }
        }
    }

    /**
     * Each player who boards is told how much rigging the ship has.
     */
    @Override protected void addPassenger(Entity passenger) {
        super.addPassenger(passenger);
        ShipStructure structure = structure();
        if (passenger instanceof ServerPlayer player && structure != null) {
            double rigging = ShipPhysics.rigging(structure);
            // Rigging is shown as a percentage, e.g. 0.42 shows 42.
            player.sendOverlayMessage(rigging == 0 ? Component.translatable("zenderio.ship.no_sails")
                    : Component.translatable("zenderio.ship.rigging", Math.round(rigging * 100)));
        }
        // Players come aboard facing the bow.
        if (passenger instanceof Player) {
            float bow = bowYaw();
            passenger.setYRot(bow);
            passenger.yRotO = bow;
            passenger.setYHeadRot(bow);
            if (passenger instanceof LivingEntity living) living.setYBodyRot(bow);
        }
    }

    public boolean isSlowEnoughToAnchor() {
        // A ship without motion counts as slow enough.
        return motion == null || motion.velocity.horizontalDistance() < ANCHOR_SPEED;
    }

    @Override protected void removePassenger(Entity passenger) {
        super.removePassenger(passenger);
        // The departing rider is marked as standing on this ship.
        ShipCollision.markStanding(passenger, this);
        boolean wasCaptain = passenger.getUUID().equals(captain);

        // Cleared before any message, so the helm is free whatever happens next.
        if (wasCaptain) captain = null;

        // A moored ship stays made fast when the captain leaves.
        if (wasCaptain && !moorings().isEmpty()) {
            if (passenger instanceof ServerPlayer p) {
                p.sendOverlayMessage(Component.translatable("zenderio.ship.made_fast"));
            }
            return;
        }
        // A slow ship left by its captain drops anchor.
        if (wasCaptain && !droppingAnchor && isSlowEnoughToAnchor() && level() instanceof ServerLevel sl) {
            // Away from the shore only the anchor is let go.
            if (!ShipAssembler.isNearShore(sl, this)) {
                // Away from shore the hull stays a ship, and the captain is told what the anchor
                // did.
                Component said = anchor.letGo(sl);
                if (passenger instanceof ServerPlayer p) p.sendOverlayMessage(said);
                return;
            }

            // No mooring while a kraken still holds the ship.
            if (!sl.getEntities(com.zenderio.kraken.ModKraken.KRAKEN,
                            k -> k.ship() == this && !k.isLeaving()).isEmpty()) {
                if (passenger instanceof ServerPlayer p) {
                    p.sendOverlayMessage(Component.translatable("zenderio.kraken.wont_moor"));
                }
                return;
            }

            // Only turn the hull back into blocks if that would succeed.
            var error = ShipAssembler.checkDisassembly(sl, this,
                    passenger instanceof ServerPlayer p ? p : null);
            if (error.isEmpty()) dropAnchor(sl, passenger);
            else if (passenger instanceof ServerPlayer p) p.sendOverlayMessage(error.get());
        }
    }

    /** Turns the hull back into blocks and puts the crew ashore. */
    private void dropAnchor(ServerLevel level, Entity captain) {
        // The anchor is stowed and the flag raised before any rider leaves, so ejections cannot
        // start this again.
        anchor.stowNow();
        droppingAnchor = true;

        // Where each crew member steps ashore is decided now, from where they stand:
        // after the disassembly the seats mean nothing.
        Map<UUID, Vec3> landing = new HashMap<>();
        // Landing spots come from the seats while the ship frame still exists.
        seats.forEach((id, seat) -> landing.put(id, ShipAssembler.anchoredPosition(this, seat)));

        ShipAssembler.Result result = ShipAssembler.disassemble(level, this);
        if (result.error().isPresent()) {
            // Cleared again on failure, so a later departure may try once more.
            droppingAnchor = false;
            if (captain instanceof Player player) player.sendSystemMessage(result.error().get());
            return;
        }

        // Stored before the riders are ejected, because getDismountLocationForPassenger reads them
        // during the ejection.
        anchoredLanding.putAll(landing);
        // The next tick discards the entity.
        anchored = true;
        ejectPassengers();
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // After an anchoring, riders step off where they stood, lifted 0.05 above it.
        Vec3 newPos = anchoredLanding.get(passenger.getUUID());
        if (newPos != null) {
            // Set when the anchor was dropped.
            return newPos.add(0, 0.05, 0);
        }

        ShipStructure structure = structure();
        // The seat is removed at dismount, so it frees up for deckSeatNear.
        Vec3 seat = seats.remove(passenger.getUUID());
        if (structure == null || seat == null) return super.getDismountLocationForPassenger(passenger);

        // Otherwise riders step off where their seat is now in the world.
        return pose().toWorld(structure, seat).add(0, 0.05, 0);
    }

    @Override protected AABB makeBoundingBox(Vec3 position) {
        // The Entity constructor can place the entity before entityData exists, so a null check
        // falls back to the default box.
        ShipStructure structure = entityData == null ? null : structure();
        if (structure == null) return super.makeBoundingBox(position);
        // Square around the centre of mass, wide enough for the hull at any yaw.
        AABB local = structure.bounds().move(structure.centerOfMass().scale(-1));
        // corner is the horizontal distance from the centre of mass to the farthest corner of the
        // bounds. For example, with x from -2 to 3 and z from -1 to 1, it is sqrt(9+1) ≈ 3.16.
        double corner = 0;
        for (double lx : new double[] { local.minX, local.maxX })
            for (double lz : new double[] { local.minZ, local.maxZ })
                corner = Math.max(corner, Math.sqrt(lx * lx + lz * lz));

        // Extra height for the hull leaning by up to 0.35 rad.
        double swing = corner * Math.sin(ShipPhysics.MAX_TILT);
        // The box is a square with half-width corner, so it holds the hull at any yaw. With corner
        // 3.16, the swing adds about 1.08 above and below.
        return new AABB(
                position.x - corner, position.y + local.minY - swing, position.z - corner,
                position.x + corner, position.y + local.maxY + swing, position.z + corner);
    }

    @Override public boolean isPickable() {
        // Ordinary entity picking skips the ship; hull clicks are found by ShipCollision.raycast.
        return false;
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage never hurts the ship entity itself; blocks are removed through destroyBlocks
        // instead.
        return false;
    }

    @Override public boolean isPushable() {
        return false;
    }

    @Override public boolean shouldRenderAtSqrDistance(double dist) {
        // Rendered within 256 blocks.
        return dist < 256.0 * 256.0;
    }

    @Override protected void addAdditionalSaveData(ValueOutput out) {
        // The structure is saved with its block entities; the wheel angle is not saved.
        ShipStructure structure = structureWithContents();
        if (structure != null) out.store("structure", ShipStructure.CODEC, structure);
        out.putFloat("ship_yaw", yaw);
        out.putFloat("ship_pitch", pitch);
        out.putFloat("ship_roll", roll);
        out.putBoolean("ghost", isGhost());
        out.putFloat("anchor_chain", anchorChain());
        out.putDouble("calm_y", calmY());
        anchor.save(out);
        if (captain != null) out.store("captain", net.minecraft.core.UUIDUtil.CODEC, captain);
        List<Seat> saved = new ArrayList<>();
        seats.forEach((id, pos) -> saved.add(new Seat(id, pos)));
        out.store("seats", Seat.CODEC.listOf(), saved);
        out.store("breaches", BlockPos.CODEC.listOf(), List.copyOf(breaches));
        out.store("flooded", BlockPos.CODEC.listOf(), List.copyOf(flooded));
        out.putInt("sunk_ticks", sunkTicks);
        // The mooring entry is written only when lines exist; a missing entry loads as none.
        if (!moorings().isEmpty()) out.store("moorings", ShipMoorings.Line.CODEC.listOf(), moorings());
    }

    @Override protected void readAdditionalSaveData(ValueInput in) {
        // The structure goes in first, so the bounding box and pose built below use it.
        in.read("structure", ShipStructure.CODEC).ifPresent(s -> entityData.set(STRUCTURE, Optional.of(s)));
        applyRotation(in.getFloatOr("ship_yaw", 0), in.getFloatOr("ship_pitch", 0), in.getFloatOr("ship_roll", 0));
        captain = in.read("captain", net.minecraft.core.UUIDUtil.CODEC).orElse(null);
        setGhost(in.getBooleanOr("ghost", false));
        setAnchorChain(in.getFloatOr("anchor_chain", 0));
        // A missing entry loads as NaN, so smoothing restarts from the current height.
        calmY = in.getDoubleOr("calm_y", Double.NaN);
        anchor.load(in);
        seats.clear();
        in.read("seats", Seat.CODEC.listOf()).ifPresent(list -> list.forEach(s -> seats.put(s.passenger(), s.pos())));
        breaches.clear();
        in.read("breaches", BlockPos.CODEC.listOf()).ifPresent(breaches::addAll);
        flooded.clear();
        in.read("flooded", BlockPos.CODEC.listOf()).ifPresent(flooded::addAll);
        sunkTicks = in.getIntOr("sunk_ticks", 0);
        // A missing entry gives an empty list.
        setMoorings(in.read("moorings", ShipMoorings.Line.CODEC.listOf()).orElse(List.of()));

        // The simulation restarts from the loaded position and rotation.
        motion = new ShipMotion(pose());
        // The box is rebuilt from the loaded structure at the loaded position.
        setBoundingBox(makeBoundingBox(position()));
    }
}
