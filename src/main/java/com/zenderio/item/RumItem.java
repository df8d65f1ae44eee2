/*
 * Makes rum's effects build up with repeated drinks. On the server, each finished drink reads the
 * current tipsy level, raises it by one up to the cap, and adds nausea scaled to it; the base Item
 * handles the rest.
 */
package com.zenderio.item;

import com.zenderio.effect.ModEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Rum: each drink makes the drinker tipsier, up to {@link #MAX_TIPSY_AMPLIFIER}, and adds nausea. Drinking
 * while already at the top level also blinds for a moment.
 */
public class RumItem extends Item {
    /** The highest tipsy amplifier rum can give. */
    public static final int MAX_TIPSY_AMPLIFIER = 2;

    /** Ninety seconds of tipsiness. */
    private static final int TIPSY_TICKS = 90 * 20;

    /** Nausea lasts ten seconds per tipsy level. */
    private static final int NAUSEA_TICKS_PER_LEVEL = 10 * 20;

    /** Four seconds of blindness. */
    private static final int BLACKOUT_TICKS = 4 * 20;

    public RumItem(final Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(final ItemStack stack, final Level level, final LivingEntity entity) {
        // The effects are applied only on the server side; the client goes straight to the base
        // behaviour.
        if (!level.isClientSide()) {
            MobEffectInstance current = entity.getEffect(ModEffects.TIPSY);
            // This checks the amplifier from before this drink, so blindness comes with the drink
            // taken after reaching the cap.
            if (current != null && current.getAmplifier() >= MAX_TIPSY_AMPLIFIER) {
                // Already as tipsy as it gets: black out briefly.
                entity.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, BLACKOUT_TICKS, 0));
            }
            // No effect gives amplifier 0, then 1, then 2; at 2 it stays at 2, and the blackout is
            // the only change.
            int amplifier = current == null ? 0 : Math.min(current.getAmplifier() + 1, MAX_TIPSY_AMPLIFIER);
            entity.addEffect(new MobEffectInstance(ModEffects.TIPSY, TIPSY_TICKS, amplifier));
            // Nausea lasts 200 ticks per level: 10, 20 and then 30 seconds.
            entity.addEffect(new MobEffectInstance(MobEffects.NAUSEA, NAUSEA_TICKS_PER_LEVEL * (amplifier + 1), 0));
        }
        // The base item handles the rest of consuming and returns the resulting stack.
        return super.finishUsingItem(stack, level, entity);
    }
}
