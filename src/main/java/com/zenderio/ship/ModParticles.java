/*
 * Registers the foam particle type in the game registry as the class loads; calling init at
 * startup makes sure that registration happens.
 */
package com.zenderio.ship;

import com.zenderio.Yarr;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

public final class ModParticles {
    private ModParticles() {
    }

    // Foam particle type.
    public static final SimpleParticleType FOAM =
            Registry.register(BuiltInRegistries.PARTICLE_TYPE, Yarr.id("foam"), FabricParticleTypes.simple());

    public static void init() {
        // Static fields register on class load; this just forces it.
    }
}
