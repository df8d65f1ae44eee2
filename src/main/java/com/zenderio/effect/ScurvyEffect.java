/*
 * Defines the scurvy effect: a max-health penalty attached as an attribute modifier and food
 * exhaustion added periodically by applyEffectTick, both scaled by the amplifier.
 */
package com.zenderio.effect;

import com.zenderio.Yarr;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * The scurvy effect: it lowers max health and regularly adds food exhaustion, both more with each level.
 */
public class ScurvyEffect extends MobEffect {
    /** Max health each level of scurvy knocks off. */
    public static final double HEALTH_PER_LEVEL = 2.0D;

    /** Food exhaustion added per level each time the effect tires the player. */
    private static final float EXHAUSTION_PER_LEVEL = 0.4F;

    /** How often, in ticks, the effect tires the player. */
    private static final int TIRE_EVERY_TICKS = 80;

    public ScurvyEffect() {
        super(/* category */ MobEffectCategory.HARMFUL, /* color */ 0x9A8F3C);
        // Effect attribute modifiers scale with amplifier + 1, so level 3 (amplifier 2) removes 6
        // max health, three hearts.
        addAttributeModifier(Attributes.MAX_HEALTH, Yarr.id("effect.scurvy"), -HEALTH_PER_LEVEL, AttributeModifier.Operation.ADD_VALUE);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int elapsedTicks, int amplifier) {
        // Applies only when the count passed in is a multiple of 80, every four seconds at 20
        // ticks per second.
        return elapsedTicks % TIRE_EVERY_TICKS == 0;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        if (entity instanceof Player player) {
            // Level 1 adds 0.4 exhaustion per run and level 5 adds 2.0; entities that are not
            // players only get the health penalty.
            player.causeFoodExhaustion(EXHAUSTION_PER_LEVEL * (amplifier + 1));
        }
        // Returning true keeps the effect active.
        return true;
    }
}
