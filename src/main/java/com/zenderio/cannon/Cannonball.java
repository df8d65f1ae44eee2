/*
 * Simulates a fired cannonball tick by tick. On the server it first hurts entities and breaks
 * fragile blocks, ship parts and wood along its current motion, and each hit scales that motion
 * down. Then it falls or skips on water, moves, bounces or rolls, and takes drag. Each step works
 * on the motion the step before left, so their order sets how far and how hard the ball goes. The
 * firing ship's UUID and gun, kept by setFiredFrom, feed the ship raycasts so the ball never
 * strikes the gun that fired it. Landing is reported once, and the ball is discarded when too old
 * or stopped.
 */
package com.zenderio.cannon;

import com.zenderio.ship.PirateShip;
import com.zenderio.ship.ShipAssembler;
import com.zenderio.ship.ShipCollision;
import com.zenderio.ship.ShipDamage;
import com.zenderio.village.VillageRaids;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A cannonball in flight. It hurts entities, smashes fragile blocks, wood and ships in its path,
 * bounces off the ground, rolls, skips over water, and crumbles once it has stopped or grown too old.
 */
public class Cannonball extends Projectile implements ItemSupplier {
    /**
     * Returned by getDefaultGravity, so applyGravity takes this off the vertical motion on every
     * tick the ball does not skip on water.
     */
    public static final double GRAVITY = 0.05;

    /**
     * At the end of every tick out of water the whole motion is scaled by this, so a ball moving
     * at 1.0 keeps 0.99.
     */
    public static final double AIR_DRAG = 0.99;

    /**
     * Replaces AIR_DRAG while in water, so there the ball keeps 80% of its motion each tick.
     */
    private static final double WATER_DRAG = 0.8;

    /* A ball falling faster than this bounces. */
    private static final double MIN_BOUNCE_SPEED = 0.2;

    /* How much vertical speed a bounce keeps. */
    private static final double BOUNCE_RESTITUTION = 0.4;

    /**
     * How much horizontal motion a bounce keeps: a ball moving 1.0 sideways leaves the ground at
     * 0.8.
     */
    private static final double BOUNCE_FRICTION = 0.8;

    /* The slowdown for a ball rolling along the ground. */
    private static final double ROLLING_FRICTION = 0.94;

    /* The least horizontal speed at which a ball skips across water. */
    private static final double WATER_SKIP_MIN_SPEED = 0.6;

    /* Below this horizontal speed on the ground it has stopped and crumbles. */
    private static final double STOP_SPEED = 0.03;

    /* A fragile block it breaks up loses a little pace. */
    private static final double FRAGILE_BLOCK_SLOWDOWN = 0.8;

    /* The slowdown from striking a ship. */
    private static final double SHIP_HIT_SLOWDOWN = 0.5;

    /* The most wood blocks it breaks through in one tick. */
    private static final int MAX_WOOD_PER_TICK = 2;

    /* How hard it hits: its speed times, damage per unit speed. */
    private static final double DAMAGE_PER_SPEED = 12.0;

    /**
     * Below this motion length hitEntities does nothing, and it stops once hits have slowed the
     * ball under it; the weakest hit is 0.3 * 12 = 3.6 damage.
     */
    private static final double MIN_DAMAGING_SPEED = 0.3;

    /**
     * Odds that plowed grass becomes coarse dirt instead of a dirt path.
     */
    private static final float COARSE_DIRT_CHANCE = 0.15f;

    /* Thirty seconds, after which it crumbles. */
    private static final int MAX_AGE_TICKS = 600;

    /**
     * Ticks lived, counted at the end of each tick and saved; past MAX_AGE_TICKS the server
     * crumbles the ball.
     */
    private int age;

    /* The entities already struck, so the same target isn't hurt twice. */
    private final IntSet alreadyHit = new IntOpenHashSet();

    /* The ship that fired it. */
    private @Nullable UUID firedFrom;

    /* Which gun aboard that ship fired it; only that gun is spared on her own hull. */
    private @Nullable BlockPos gun;

    /* It has dropped, or been stopped, from the sky. A ball only lands once. */
    private boolean landed;

    /**
     * Used by the entity type's factory; position and motion come later, from spawning or from
     * saved data.
     */
    public Cannonball(EntityType<? extends Cannonball> type, Level level) {
        super(type, level);
    }

    /**
     * Creates a ball at the given position, already moving with the given force.
     */
    public Cannonball(Level level, Vec3 pos, Vec3 velocity) {
        // Position and motion are set here, but nothing adds the ball to the level, so the caller
        // must.
        this(ModCannon.CANNONBALL_ENTITY, level);
        setPos(pos);
        setDeltaMovement(velocity);
    }

    /**
     * Records the ship and the gun aboard it that fired this ball.
     */
    public void setFiredFrom(@Nullable Entity ship, @Nullable BlockPos gun) {
        // Only the ship's UUID is kept, not the entity; a null ship also clears the gun, since a
        // gun means nothing without its ship.
        this.firedFrom = ship == null ? null : ship.getUUID();
        // immutable() so a mutable position passed in cannot be changed under the ball afterwards.
        this.gun = ship == null || gun == null ? null : gun.immutable();
    }

    /* The gun that fired this ball, provided it was fired from <tt>ship</tt>. */
    public @Nullable BlockPos gunAboard(PirateShip ship) {
        // Gives null for any other ship, and when no ship was recorded, since equals against a
        // null firedFrom is false.
        return ship.getUUID().equals(firedFrom) ? gun : null;
    }

    public @Nullable UUID firedFrom() {
        return firedFrom;
    }

    @Override
    public ItemStack getItem() {
        // A fresh stack on each call, showing the ball as the cannonball item.
        return new ItemStack(ModCannon.CANNONBALL);
    }

    /**
     * No fields beyond the base projectile's are synced to clients.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected double getDefaultGravity() {
        return GRAVITY;
    }

    @Override
    public float maxUpStep() {
        // Lets a rolling ball climb ledges no higher than 0.1875 blocks instead of stopping
        // against them.
        return 0.1875f;
    }

    @Override
    public void tick() {
        super.tick();

        // Smashing runs on the server only and before moving; entity hits go first, so they slow
        // the ball before blocks and ships are tried.
        if (level() instanceof ServerLevel serverLevel) {
            hitEntities(serverLevel);
            smashFragileBlocks(serverLevel);
            smashShips(serverLevel);
            smashWood(serverLevel); /* drives through wood, losing some speed per block it breaks through. */
        }

        /* The motion before moving, for the bounce. */
        Vec3 before = getDeltaMovement();

        /* Skipping over water takes the place of gravity this tick. */
        boolean skippedOnWater = trySkipOnWater(before);
        // A skip has already set an upward motion, so gravity is left out that tick.
        if (!skippedOnWater) {
            applyGravity();
        }
        // The collision flags read below come from this move.
        move(MoverType.SELF, getDeltaMovement());

        /* Villages hear of the first time the ball lands. */
        if (!landed && (horizontalCollision || verticalCollision) && level() instanceof ServerLevel serverLevel) {
            landed = true;
            VillageRaids.cannonballHit(serverLevel, this, blockPosition());
        }

        // Bounces only when stopped from below while falling faster than 0.2, judged on the motion
        // before gravity: before.y = -0.5 bounces, -0.1 rolls instead.
        if (verticalCollisionBelow && before.y < -MIN_BOUNCE_SPEED) {
            bounce(before);
        } else if (onGround()) {
            roll();
        }

        // Drag comes last, after bounce or roll, so their motion is damped too.
        setDeltaMovement(getDeltaMovement().scale(isInWater() ? WATER_DRAG : AIR_DRAG));
        // Asks for precise position syncing on any tick with a collision.
        setRequiresPrecisePosition(horizontalCollision || verticalCollision);

        age += 1;
        // Crumbling is server-side only; a ball that stops crumbles that same tick.
        if (level() instanceof ServerLevel serverLevel && (age > MAX_AGE_TICKS || hasStopped())) {
            crumble(serverLevel);
        }
    }


    /**
     * Skips the ball over water that it meets falling, fast and at a shallow enough angle.
     *
     * @return whether it skipped, and so should not fall this tick
     */
    private boolean trySkipOnWater(Vec3 motion) {
        double horizontal = motion.horizontalDistance();
        // Skips only in water, falling, at least 0.6 sideways and dropping no steeper than half
        // that: motion (0.8, -0.3, 0) skips, (0.8, -0.5, 0) does not.
        if (!isInWater() || motion.y >= 0 || horizontal < WATER_SKIP_MIN_SPEED || -motion.y > horizontal * 0.5) {
            return false;
        }

        // Sideways motion drops to 75% and the fall turns into a rise: (0.8, -0.3, 0) becomes
        // (0.6, 0.28, 0).
        setDeltaMovement(motion.x * 0.75, -motion.y * 0.6 + 0.1, motion.z * 0.75);
        playSound(SoundEvents.GENERIC_SPLASH, 0.6f, 1.4f);
        return true;
    }

    /**
     * Bounces the ball off whatever it just hit below.
     */
    private void bounce(Vec3 before) {
        // Built from the motion before the move, so the rebound follows the speed it struck with:
        // falling at 0.5 it leaves upward at 0.2.
        setDeltaMovement(before.x * BOUNCE_FRICTION, -before.y * BOUNCE_RESTITUTION, before.z * BOUNCE_FRICTION);
        BlockPos ground = getBlockPosBelowThatAffectsMyMovement();
        BlockState groundState = level().getBlockState(ground);

        playSound(groundState.getSoundType().getHitSound(), 1.0f, 0.6f);

        if (level() instanceof ServerLevel serverLevel) {
            // Twelve dust particles of the ground block, sent from the server so nearby players
            // see them.
            serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, groundState), getX(), getY(), getZ(), 12, 0.2, 0.1, 0.2, 0.15);
            plow(serverLevel, ground);
        }
    }

    /**
     * Rolls the ball along the ground, slowing as it does, and plows the earth as it passes over it.
     */
    private void roll() {
        Vec3 motion = getDeltaMovement();
        // Only horizontal motion loses 6% here; with air drag after it, 1.0 becomes 0.94 * 0.99,
        // about 0.93, per tick.
        setDeltaMovement(motion.x * ROLLING_FRICTION, motion.y, motion.z * ROLLING_FRICTION);
        if (level() instanceof ServerLevel serverLevel) {
            plow(serverLevel, getBlockPosBelowThatAffectsMyMovement());
        }
    }

    /**
     * Turns grass below into a dirt path, or now and then into coarse dirt.
     */
    private void plow(ServerLevel level, BlockPos ground) {
        // Only grass, and only where blocks may be altered; bounce and roll both call this.
        if (!level.getBlockState(ground).is(Blocks.GRASS_BLOCK) || !mayAlterBlock(level, ground)) {
            return;
        }

        boolean coarse = random.nextFloat() < COARSE_DIRT_CHANCE;
        level.setBlockAndUpdate(ground, (coarse ? Blocks.COARSE_DIRT : Blocks.DIRT_PATH).defaultBlockState());
    }

    /**
     * Breaks down any fragile blocks along its path of motion.
     * Each one it smashes, steals a little of its speed.
     */
    private void smashFragileBlocks(ServerLevel level) {
        // The box stretched along this tick's motion covers every block the ball passes through;
        // it is fixed before the loop.
        AABB sweep = getBoundingBox().expandTowards(getDeltaMovement());
        // Each block broken scales the motion again, so three fragile blocks leave about 0.51 of
        // it.
        for (BlockPos pos : BlockPos.betweenClosed(sweep)) {
            BlockState state = level.getBlockState(pos);
            if (!state.is(ModCannon.CANNONBALL_BREAKABLE) || !mayAlterBlock(level, pos)) {
                continue;
            }

            // Drops the block's items, with the ball as the breaker.
            level.destroyBlock(pos, true, this);
            VillageRaids.cannonballSmashed(level, this, pos);
            setDeltaMovement(getDeltaMovement().scale(FRAGILE_BLOCK_SLOWDOWN));
        }
    }

    /**
     * Raycasts its way along its motion vector and damages the nearest ship it finds in it.
     */
    private void smashShips(ServerLevel level) {
        Vec3 motion = getDeltaMovement();
        Vec3 to = position().add(motion);

        // The firing ship is passed in to be left out of this raycast.
        ShipCollision.ShipHit hit = ShipCollision.raycast(level, position(), to, firedFrom);

        /* The firing ship is left out above; her own hull is checked apart, sparing only the gun that fired. */
        var firer = level.getEntity(firedFrom != null ? firedFrom : new UUID(0, 0));
        PirateShip own = firer instanceof PirateShip ship ? ship : null;
        // Her own hull is checked only if the firing ship is still in the level as a PirateShip.
        ShipCollision.ShipHit mine = own == null ? null : hitsHerOwn(own, to);
        // Her own hull wins only when nearer to the ball than the other hit, by squared distance.
        if (mine != null && (hit == null || mine.location().distanceToSqr(position()) < hit.location().distanceToSqr(position()))) {
            hit = mine;
        }

        // Damage uses the speed before slowing, and the ball slows only when ShipDamage reports a
        // hit.
        if (hit != null && ShipDamage.cannonballHit(level, hit.ship(), hit.shipPos(), motion.length())) {
            setDeltaMovement(motion.scale(SHIP_HIT_SLOWDOWN));
        }
    }

    /* Raycasts against the hull of the ship that fired it, leaving out the gun that fired. */
    private ShipCollision.@Nullable ShipHit hitsHerOwn(PirateShip ship, Vec3 to) {
        // A ship with no structure has no hull to hit.
        if (ship.structure() == null) {
            return null;
        }
        // Passing gun leaves that one block out, so the ball cannot strike the gun it left while
        // the rest of her can be hit.
        return ShipCollision.raycast(ship, ship.pose(), position(), to, gun);
    }

    /**
     * Drives the ball into any wood in its path. Each block splintered takes half of its speed.
     * A cannon that is part of a battery is spiked instead of broken.
     */
    private void smashWood(ServerLevel level) {
        // Read once per call; when false, only cannons in a battery can still be struck here.
        boolean breaksWood = level.getGameRules().get(ModCannon.CANNONBALLS_BREAK_WOOD);
        // Each pass halves the motion, and under 0.6 it stops: a ball at 1.0 breaks one block, one
        // at 1.2 or more breaks two.
        for (int i = 0; i < MAX_WOOD_PER_TICK; i++) {
            Vec3 motion = getDeltaMovement();
            if (motion.length() < 0.6) {
                return;
            }

            // Collider shapes only, ignoring fluids, from the ball's middle to where this tick's
            // motion takes it; a miss ends the loop. Not from its bottom, which skims the floor
            // under a low ball and would meet that first.
            Vec3 middle = getBoundingBox().getCenter();
            BlockHitResult hit = level.clip(new ClipContext(
                    middle, middle.add(motion), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (hit.getType() != HitResult.Type.BLOCK) {
                return;
            }

            BlockPos pos = hit.getBlockPos();
            BlockState state = level.getBlockState(pos);
            // A cannon in a battery is spiked even with the wood rule off; a lone cannon breaks
            // like wood.
            CannonBlockEntity battery = level.getBlockEntity(pos) instanceof CannonBlockEntity cannon
                    && cannon.batteryOf() != null ? cannon : null;
            boolean breakable = battery != null
                    || breaksWood && (state.is(ModCannon.CANNONBALL_BREAKS_WOOD) || state.is(ModCannon.CANNON));
            // An unbreakable block ends the pass, since it stands first in the way.
            if (!breakable || !mayAlterBlock(level, pos)) {
                return;
            }

            if (battery != null) {
                battery.spike(level);
            } else {
                level.destroyBlock(pos, true, this);
            }
            VillageRaids.cannonballSmashed(level, this, pos);
            // Halves the motion read at the start of this pass.
            setDeltaMovement(motion.scale(0.5));
        }
    }

    /**
     * Hurts each entity it passes through, once each, slowing with every hit.
     */
    private void hitEntities(ServerLevel level) {
        Vec3 motion = getDeltaMovement();
        double speed = motion.length();
        if (speed < MIN_DAMAGING_SPEED) {
            return;
        }

        // Grown 0.1 all round the swept path, so entities it only grazes are caught too.
        AABB sweep = getBoundingBox().expandTowards(motion).inflate(0.1);
        // alreadyHit keeps a target struck in an earlier tick from being hurt by this ball again.
        for (Entity target : level.getEntities(this, sweep, entity -> canHitEntity(entity) && !alreadyHit.contains(entity.getId()))) {
            alreadyHit.add(target.getId());
            // Every target takes the speed read before the loop: at 0.5 each one gets 6.0 damage,
            // however much earlier hits slowed the ball.
            target.hurtServer(level, damageSources().source(ModCannon.CANNONBALL_DAMAGE, this, getOwner()), (float) (speed * DAMAGE_PER_SPEED));
            // Each target halves the motion, so a ball at 1.0 strikes two targets, dropping to
            // 0.25, and stops hurting.
            setDeltaMovement(motion.scale(SHIP_HIT_SLOWDOWN));
            motion = getDeltaMovement();
            if (motion.length() < MIN_DAMAGING_SPEED) {
                return;
            }
        }
    }

    /** Whether it may alter a block: the world's rules, and, when a <tt>ServerPlayer</tt> owns it, that player's rights there. */
    private boolean mayAlterBlock(ServerLevel level, BlockPos pos) {
        // The projectile block-breaking game rule and mayInteract must both pass first.
        if (!level.getGameRules().get(GameRules.PROJECTILES_CAN_BREAK_BLOCKS) || !mayInteract(level, pos)) {
            return false;
        }
        // A ball with no owner, or an owner that is not a player, needs nothing more; a player
        // owner is checked with ShipAssembler.mayAlter.
        return !(getOwner() instanceof ServerPlayer player) || ShipAssembler.mayAlter(level, player, pos);
    }

    private boolean hasStopped() {
        // A ball off the ground never counts as stopped, whatever its speed, and waits out
        // MAX_AGE_TICKS.
        return onGround() && getDeltaMovement().horizontalDistance() < STOP_SPEED;
    }

    private void crumble(ServerLevel level) {
        // Effects go to all nearby players before the entity is discarded.
        level.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.2, getZ(), 4, 0.1, 0.1, 0.1, 0.02);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.CHAIN_BREAK, SoundSource.NEUTRAL, 0.6f, 0.6f);
        discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Keeps the age limit running across reloads.
        output.putInt("age", age);
        output.storeNullable("fired_from", UUIDUtil.CODEC, firedFrom);
        output.storeNullable("gun", BlockPos.CODEC, gun);
        output.putBoolean("landed", landed);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing keys fall back to a fresh ball: age 0, no ship or gun, not landed.
        age = input.getIntOr("age", 0);
        firedFrom = input.read("fired_from", UUIDUtil.CODEC).orElse(null);
        gun = input.read("gun", BlockPos.CODEC).orElse(null);
        landed = input.getBooleanOr("landed", false);
    }
}
