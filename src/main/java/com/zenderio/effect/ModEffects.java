/*
 * Registers the tipsy and scurvy effects in the mob-effect registry when the class loads and keeps
 * the holders that other code uses to apply them; init only starts the scurvy side.
 */
package com.zenderio.effect;

import com.zenderio.Yarr;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;

/** Zenderio's status effects. */
public final class ModEffects {
    /** {@link TipsyEffect}: the swaying that rum gives you. */
    public static final Holder<MobEffect> TIPSY = Registry.registerForHolder(
            BuiltInRegistries.MOB_EFFECT, Yarr.id("tipsy"), new TipsyEffect());

    /** {@link ScurvyEffect}: what you catch after too long at sea. */
    public static final Holder<MobEffect> SCURVY = Registry.registerForHolder(
            BuiltInRegistries.MOB_EFFECT, Yarr.id("scurvy"), new ScurvyEffect());

    private ModEffects() {
    }

    /** Initializes the effects' side features. */
    public static void init() {
        // This registers a server tick listener, so it should run once; a second call would add
        // another listener.
        Scurvy.init();
    }
}
