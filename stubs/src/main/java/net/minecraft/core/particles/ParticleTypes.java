// Stand-in for Minecraft's ParticleTypes: the vanilla particle types, registered by name.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    /**
     * A bare type with no codec, whereas Minecraft's block particle type carries codecs that read
     * and write its block state.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<>() { });
    public static final SimpleParticleType BUBBLE = simple("bubble");
    public static final SimpleParticleType BUBBLE_COLUMN_UP = simple("bubble_column_up");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = simple("campfire_cosy_smoke");
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType EXPLOSION = simple("explosion");
    public static final SimpleParticleType FLAME = simple("flame");
    public static final SimpleParticleType HAPPY_VILLAGER = simple("happy_villager");
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke");
    public static final SimpleParticleType POOF = simple("poof");
    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType SOUL = simple("soul");
    public static final SimpleParticleType SPLASH = simple("splash");
    public static final SimpleParticleType SQUID_INK = simple("squid_ink");

    private ParticleTypes() {
    }

    private static SimpleParticleType simple(String name) {
        // No override-limiter flag is kept, unlike Minecraft's SimpleParticleType, which records
        // whether the particle ignores the client's particle limit.
        return register(name, new SimpleParticleType());
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), type);
    }
}
