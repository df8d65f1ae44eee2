/*
 * Resolves a gunshot instantly on the server. fire bends the shooter's look by random spread,
 * clips it against blocks out to maxRange, then searches entities only along the shortened
 * segment, so a wall stops the shot before anything behind it. An entity hit takes distance-scaled
 * damage of the gunshot type. With no entity hit, a block hit goes to hitBlock, which either
 * destroys the block or shows particles and a sound. effects always runs last, drawing sound and
 * smoke from the muzzle to wherever the shot ended, and fire returns a Result with that end point,
 * target and damage.
 */
package com.zenderio.weapon;

import com.zenderio.cannon.ModCannon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * One shot fired, resolved server side as a ray cast: the first entity on the path is
 * damaged, otherwise the block hit is broken (if a cannonball could break it) or marked.
 */
public final class Gunshot{
    /** Distance between smoke particles along the trail. */
    private static final double SMOKE_SPACING = 0.75;
    /** How far in front of the eyes the muzzle effects appear. */
    private static final double MUZZLE_DISTANCE = 1.6;
    /** Trail starts ahead of the muzzle puff so the two don't stack. */
    private static final double TRAIL_START = 1.5;

    /**
     * @param end where the shot terminated (a block, a target, or maxed range)
     * @param damage what was dealt (post distance falloff)
     */
    public record Result(Vec3 end, @Nullable Entity target, float damage){}

    private Gunshot(){}

    public static Result fire(ServerLevel level, LivingEntity shooter, GunStats gun){
        Vec3 eyes = shooter.getEyePosition();
        Vec3 direction = spread(shooter.getLookAngle(), gun.spreadDegrees(), shooter.getRandom());

        // Blocks first: the ball dies on whatever stands between it and maxRange.
        Vec3 end = eyes.add(direction.scale(gun.maxRange()));
        // COLLIDER with Fluid.NONE means water and lava do not stop the shot, but any solid
        // collision shape does.
        BlockHitResult blockHit = level.clip(new ClipContext(
            eyes, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter));
        // On a miss, end stays at full maxRange.
        if(blockHit.getType() != HitResult.Type.MISS)
            end = blockHit.getLocation();

        // Then the entities inside a box swept along the path, up to the block hit.
        AABB sweep = shooter.getBoundingBox().expandTowards(end.subtract(eyes)).inflate(1.0);
        // The box is the shooter's box stretched along the path and grown by one block on every
        // side. The filter skips spectators, unpickable entities and anyone sharing the shooter's
        // vehicle. The squared eye-to-end distance limits hits to entities nearer than the block.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(shooter, eyes, end, sweep,
            entity -> !entity.isSpectator() && entity.isPickable() && !entity.isPassengerOfSameVehicle(shooter),
            eyes.distanceToSqr(end));

        Result result;
        if(entityHit != null){
            Entity target = entityHit.getEntity();
            end = entityHit.getLocation();
            // Distance runs from the eyes to the entity hit point; a pistol hit at 20 blocks gives
            // (20-8)/24 = 0.5 and 10 * 0.7 = 7 damage.
            float damage = gun.damageAt(eyes.distanceTo(end));
            // The return value of hurtServer is not checked, so Result reports the computed damage
            // even if the target took none.
            target.hurtServer(level, level.damageSources().source(ModWeapons.GUNSHOT_DAMAGE, shooter), damage);
            result = new Result(end, target, damage);
        }else{
            // Only a BLOCK result reaches hitBlock; a miss returns a Result at full range with a
            // null target.
            if(blockHit.getType() == HitResult.Type.BLOCK)
                hitBlock(level, shooter, blockHit);
            result = new Result(end, null, 0f);
        }

        effects(level, shooter, gun, eyes, direction, end);
        return result;
    }

    /** Independent triangle noise on each axis, scaled by the tangent of the spread angle. */
    private static Vec3 spread(Vec3 look, float degrees, RandomSource random){
        // Triangle noise clusters shots toward the middle.
        double maxOffset = Math.tan(degrees * Mth.DEG_TO_RAD);
        // degrees * Mth.DEG_TO_RAD converts to radians, and the tangent bounds the triangle noise on
        // each axis before normalizing; 1.2 degrees for the musket gives about 0.021 and 3.5 for
        // the pistol about 0.061.
        return look.add(
            random.triangle(0, maxOffset),
            random.triangle(0, maxOffset),
            random.triangle(0, maxOffset)).normalize();
    }

    private static void hitBlock(ServerLevel level, LivingEntity shooter, BlockHitResult hit){
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);

        // Blocks a cannonball could break are destroyed; anything else only gets particles and a hit sound.
        boolean mayBreak = level.getGameRules().get(GameRules.PROJECTILES_CAN_BREAK_BLOCKS)
            && shooter.mayInteract(level, pos);
        // Both the tag and the permission check are required; with the game rule off, or where the
        // shooter may not interact, the block only gets particles and a sound.
        if(state.is(ModCannon.CANNONBALL_BREAKABLE) && mayBreak){
            // Passing true makes the destroyed block drop its items, and the shooter is given as
            // the entity that broke it.
            level.destroyBlock(pos, true, shooter);
            return;
        }

        Vec3 at = hit.getLocation();
        // Six particles of the struck block's own state appear at the exact hit point.
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), at.x, at.y, at.z, 6, 0.05, 0.05, 0.05, 0.1);
        level.playSound(null, pos, state.getSoundType().getHitSound(), SoundSource.BLOCKS, 0.8f, 1.4f);
    }

    /**
     * The explosion sound uses the gun's pitch, 1.4 for the musket and 1.9 for the pistol, so the
     * two sound different.
     */
    private static void effects(ServerLevel level, LivingEntity shooter, GunStats gun, Vec3 eyes, Vec3 direction, Vec3 end){
        level.playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(),
            SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5f, gun.pitch());

        // A puff at the barrel plus an evenly spaced line of smoke out to the end.
        Vec3 muzzle = eyes.add(direction.scale(MUZZLE_DISTANCE)).add(0, -0.2, 0);
        // The muzzle sits 1.6 blocks along the shot and 0.2 below the eyes.
        level.sendParticles(ParticleTypes.SMOKE, muzzle.x, muzzle.y, muzzle.z, 4, 0.08, 0.08, 0.08, 0.01);
        level.sendParticles(ParticleTypes.FLAME, muzzle.x, muzzle.y, muzzle.z, 1, 0.02, 0.02, 0.02, 0.01);
        double range = muzzle.distanceTo(end);
        // With the end 10 blocks from the muzzle, puffs fall at 1.5, 2.25 and so on up to 9.75,
        // which makes 12 puffs; a shot ending within 1.5 blocks leaves no trail.
        for(double travelled = TRAIL_START; travelled < range; travelled += SMOKE_SPACING){
            Vec3 puff = muzzle.add(direction.scale(travelled));
            level.sendParticles(ParticleTypes.SMOKE, puff.x, puff.y, puff.z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }
}
