/*
 * Defines the tipsy effect and its sideways sway: drift computes a push from the entity's tick
 * count, id and facing, and applyEffectTick adds that push to the entity's movement every tick.
 */
package com.zenderio.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Tipsy: a moving entity sways from side to side, more with each level. Here only non-player entities that are
 * on the ground and moving are pushed.
 */
public class TipsyEffect extends MobEffect {
    /** How hard the drifting pushes, per level, per tick. */
    private static final double DRIFT_PER_LEVEL = 0.012D;

    public TipsyEffect() {
        super(/* category */ MobEffectCategory.HARMFUL, /* color */ 0xC07A2C);
    }

    /**
     * The sideways sway for an entity at its current tick.
     *
     * @return the drift to add to the entity's movement this tick
     */
    public static Vec3 drift(final LivingEntity entity, final int amplifier) {
        // Adding the entity id shifts the phase, so tipsy entities don't sway in step; 0.05 per
        // tick gives a slow swing.
        double phase = entity.tickCount * 0.05D + entity.getId();
        // Two sines at different rates make the sway irregular, always within -1.5 to 1.5, so
        // level 1 pushes up to 0.018 per tick.
        double sway = Math.sin(phase) + 0.5D * Math.sin(phase * 2.3D);
        double strength = sway * DRIFT_PER_LEVEL * (amplifier + 1);
        float yaw = entity.getYRot() * Mth.DEG_TO_RAD;
        // (cos yaw, sin yaw) is at right angles to the facing direction, so the push is sideways,
        // with y kept at 0.
        return new Vec3(Math.cos(yaw) * strength, 0, Math.sin(yaw) * strength);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int elapsedTicks, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        // The squared threshold means horizontal speed above 0.01 blocks per tick, so standing
        // mobs are not pushed.
        if (!(entity instanceof Player) && entity.onGround() && entity.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4D) {
            entity.addDeltaMovement(drift(entity, amplifier));
        }
        return true;
    }
}
