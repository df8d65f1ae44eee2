/*
 * Stores a cannon's loaded rounds, the game time of its last shot and the village battery it
 * belongs to, and saves all three with the block. load adds rounds of a single kind up to a cap.
 * fire derives the muzzle and aim from the block state and hands over to fireFrom. fireFrom checks
 * the reload window, then the ammo, then launches either primed TNT or a Cannonball, uses up one
 * round and plays the blast effects. When the block is removed, any remaining ammo is dropped.
 */
package com.zenderio.cannon;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class CannonBlockEntity extends BlockEntity {
    /** Rounds the barrel holds. */
    public static final int MAX_AMMO = 16;

    /** Gap between firings: 3 seconds. */
    public static final int RELOAD_TICKS = 60;

    /** Launch speed of a cannonball, in blocks per tick. */
    public static final double CANNONBALL_SPEED = 2.0;

    /**
     * TNT leaves the barrel slower than a cannonball (1.4 against 2.0 blocks per tick) and
     * explodes after 50 ticks.
     */
    private static final double TNT_SPEED = 1.4;
    private static final int TNT_FUSE_TICKS = 50;

    /**
     * Width of the random jitter per axis. triangle(0, SPREAD) gives values between -0.02 and 0.02
     * that cluster around 0.
     */
    private static final double SPREAD = 0.02;

    /** Height of the barrel mouth above the block centre. */
    public static final double MUZZLE_HEIGHT = 0.125;

    /** Distance of the barrel mouth along the aim ray. */
    public static final double MUZZLE_OFFSET = 0.9;

    public enum FireResult {
        FIRED,
        EMPTY,
        RELOADING
    }

    public enum LoadResult {
        LOADED,
        FULL,
        WRONG_AMMO,
        NOT_AMMO
    }

    private ItemStack ammo = ItemStack.EMPTY;

    /** Game time of the last shot, for the reload window. */
    private long lastFiredTick = Long.MIN_VALUE / 2;

    /** The village this cannon is manned for, or {@code null} for a free-standing cannon. */
    private @Nullable Long batteryOf;

    public CannonBlockEntity(BlockPos pos, BlockState state) {
        super(ModCannon.CANNON_ENTITY, pos, state);
    }

    public static boolean isAmmo(ItemStack stack) {
        return stack.is(ModCannon.CANNONBALL) || stack.is(Items.TNT);
    }

    public ItemStack getAmmo() {
        return ammo;
    }

    public LoadResult load(ItemStack stack) {
        if (!isAmmo(stack)) {
            return LoadResult.NOT_AMMO;
        }
        // Cannonballs and TNT can't share the barrel, and stacks whose components differ are also
        // refused.
        if (!ammo.isEmpty() && !ItemStack.isSameItemSameComponents(ammo, stack)) {
            return LoadResult.WRONG_AMMO;
        }
        // With 10 rounds loaded and 64 held, 6 are loaded; with 16 loaded, 0 are, and the result
        // is FULL.
        int loaded = Math.min(stack.getCount(), MAX_AMMO - ammo.getCount());
        if (loaded <= 0) {
            return LoadResult.FULL;
        }
        if (ammo.isEmpty()) {
            // The copy gives the barrel its own stack before the held stack is shrunk.
            ammo = stack.copyWithCount(loaded);
        } else {
            ammo.grow(loaded);
        }
        stack.shrink(loaded);
        setChanged();
        return LoadResult.LOADED;
    }

    public boolean isReloading(long gameTime) {
        // A shot at tick 100 leaves the cannon reloading through tick 159 and ready at 160. The
        // starting value Long.MIN_VALUE / 2 keeps this subtraction from overflowing, so a cannon
        // that has never fired reads as ready.
        return gameTime - lastFiredTick < RELOAD_TICKS;
    }

    /**
     * The block fires at the facing and elevation it is set to; {@code shooter} owns the round,
     * or is {@code null} when a redstone pulse fires it.
     */
    public FireResult fire(ServerLevel level, @Nullable Entity shooter) {
        BlockState state = getBlockState();
        Vec3 direction = aimDirection(
                state.getValue(CannonBlock.FACING), state.getValue(CannonBlock.ELEVATION));
        // A block-mounted cannon adds no velocity and has no ship or aboard position.
        return fireFrom(level, muzzle(direction), direction, Vec3.ZERO, shooter, null, null);
    }

    /**
     * Fire from an arbitrary muzzle: {@code muzzle} replaces the block's, and
     * {@code inheritedVelocity} is added to the round's launch velocity. {@code ship} and
     * {@code aboard} are recorded on a fired cannonball.
     */
    public FireResult fireFrom(
            ServerLevel level,
            Vec3 muzzle,
            Vec3 direction,
            Vec3 inheritedVelocity,
            @Nullable Entity shooter,
            @Nullable Entity ship,
            @Nullable BlockPos aboard) {
        // The reload check comes first, so an empty cannon that is still reloading reports
        // RELOADING and plays no fail sound.
        if (isReloading(level.getGameTime())) {
            return FireResult.RELOADING;
        }
        if (ammo.isEmpty()) {
            level.playSound(null, muzzle.x, muzzle.y, muzzle.z,
                    SoundEvents.DISPENSER_FAIL, SoundSource.BLOCKS, 1F, 1.2F);
            return FireResult.EMPTY;
        }
        if (ammo.is(Items.TNT)) {
            // The TNT spawns half a block below the muzzle, and its owner is set only when the
            // shooter is a living entity.
            PrimedTnt tnt = new PrimedTnt(
                    level, muzzle.x, muzzle.y - 0.5, muzzle.z,
                    shooter instanceof LivingEntity living ? living : null);
            tnt.setDeltaMovement(direction.scale(TNT_SPEED).add(inheritedVelocity));
            tnt.setFuse(TNT_FUSE_TICKS);
            level.addFreshEntity(tnt);
        } else {
            // Spread applies to cannonballs only. It is added to the unit direction before
            // scaling, so at speed 2 it shifts each axis by up to 0.04 blocks per tick.
            Vec3 spread = new Vec3(
                    level.getRandom().triangle(0, SPREAD),
                    level.getRandom().triangle(0, SPREAD),
                    level.getRandom().triangle(0, SPREAD));
            Cannonball ball = new Cannonball(
                    level, muzzle.subtract(0, 0.2, 0),
                    direction.add(spread).scale(CANNONBALL_SPEED).add(inheritedVelocity));
            ball.setOwner(shooter);
            ball.setFiredFrom(ship, aboard);
            level.addFreshEntity(ball);
        }
        // When the last round goes, the stack becomes empty, and the next fire returns EMPTY.
        ammo.shrink(1);
        // The shot time starts the reload window and is saved as last_fired.
        lastFiredTick = level.getGameTime();
        setChanged();
        blast(level, muzzle, direction);
        return FireResult.FIRED;
    }

    /** World position of the barrel mouth for the given aim direction. */
    public Vec3 muzzle(Vec3 direction) {
        // Facing north at notch 0, the direction is (0, 0, -1), so the muzzle sits 0.125 above the
        // centre and 0.9 to the north.
        return Vec3.atCenterOf(worldPosition)
                .add(0, MUZZLE_HEIGHT, 0)
                .add(direction.scale(MUZZLE_OFFSET));
    }

    public @Nullable Long batteryOf() {
        return batteryOf;
    }

    public void setBatteryOf(@Nullable Long village) {
        this.batteryOf = village;
        // setChanged marks the block for saving, so the battery link is persisted.
        setChanged();
    }

    /** Spiking the cannon: its ammo is discarded and the block is destroyed without drops. */
    public void spike(ServerLevel level) {
        // Ammo is cleared before destroyBlock, so preRemoveSideEffects has nothing to drop.
        ammo = ItemStack.EMPTY;
        batteryOf = null;
        level.sendParticles(
                ParticleTypes.LARGE_SMOKE,
                worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5,
                8, 0.3, 0.3, 0.3, 0.02);
        level.destroyBlock(worldPosition, false);
    }

    /** Direction of fire for a given facing and elevation notch. */
    public static Vec3 aimDirection(Direction facing, int elevation) {
        // Facing north at notch 2 (45 degrees), the result is about (0, 0.707, -0.707), a unit
        // vector.
        float radians = CannonBlock.elevationDegrees(elevation) * Mth.DEG_TO_RAD;
        double horizontal = Math.cos(radians);
        return new Vec3(facing.getStepX() * horizontal, Math.sin(radians), facing.getStepZ() * horizontal);
    }

    private static void blast(ServerLevel level, Vec3 muzzle, Vec3 direction) {
        level.playSound(null, muzzle.x, muzzle.y, muzzle.z,
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 2F, 1.3F);
        level.sendParticles(ParticleTypes.EXPLOSION, muzzle.x, muzzle.y, muzzle.z, 1, 0.0, 0.0, 0.0, 0.0);
        for (int i = 0; i < 12; i++) {
            double speed = 0.1 + level.getRandom().nextDouble() * 0.25;
            // With a count of 0, the three offsets act as a direction and speed as its scale, so
            // the smoke jets out along the barrel with a slight upward lift.
            level.sendParticles(
                    ParticleTypes.LARGE_SMOKE, muzzle.x, muzzle.y, muzzle.z,
                    0, direction.x, direction.y + 0.05, direction.z, speed);
        }
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, muzzle.x, muzzle.y, muzzle.z, 3, 0.2, 0.1, 0.2, 0.01);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Clearing ammo after the drop keeps it from being dropped twice.
        if (level != null && !ammo.isEmpty()) {
            Containers.dropItemStack(
                    level, pos.getX(), pos.getY(), pos.getZ(), ammo);
            ammo = ItemStack.EMPTY;
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store("ammo", ItemStack.OPTIONAL_CODEC, ammo);
        output.putLong("last_fired", lastFiredTick);
        // A null battery is simply not written, and loading reads a missing key back as null.
        output.storeNullable("battery_of", Codec.LONG, batteryOf);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        ammo = input.read("ammo", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        // A missing key falls back to the same value the field starts with, so the cannon is ready
        // to fire.
        lastFiredTick = input.getLongOr("last_fired", Long.MIN_VALUE / 2);
        batteryOf = input.read("battery_of", Codec.LONG).orElse(null);
    }
}
