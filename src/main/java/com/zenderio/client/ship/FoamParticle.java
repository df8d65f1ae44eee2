/*
 * A fleck of foam on the sea surface, spawned by ShipWake 0.12 above the water with a small
 * sideways drift. It floats: no gravity and no collision, so it stays at the height it was put
 * at while the friction slows its drift. It fades out evenly over its life of two to four
 * seconds. Provider is what YarrClient registers for ModParticles.FOAM; it picks one sprite from
 * the foam sprite set for each fleck.
 */
package com.zenderio.client.ship;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/** Sea foam that drifts, slows and fades. */
public class FoamParticle extends SingleQuadParticle {
	/** Ticks of life: at least 40 (two seconds), plus up to 39 more. */
	private static final int SHORTEST = 40;
	private static final int SPREAD = 40;

	FoamParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
			SpriteSet sprites, RandomSource random) {
		super(level, x, y, z, sprites.get(random));
		// Set here rather than passed on, so the drift is ShipWake's own and not jittered.
		this.xd = xd;
		this.yd = yd;
		this.zd = zd;
		this.gravity = 0.0F;
		this.hasPhysics = false;
		// Each tick keeps 92 % of the drift, so after 40 ticks about 4 % is left.
		this.friction = 0.92F;
		this.lifetime = SHORTEST + random.nextInt(SPREAD);
	}

	@Override
	public void tick() {
		super.tick();
		// From fully opaque at birth to clear at the end: halfway through its life, alpha is 0.5.
		this.alpha = 1.0F - (float) this.age / this.lifetime;
	}

	@Override
	protected SingleQuadParticle.Layer getLayer() {
		// Fading needs the translucent layer.
		return SingleQuadParticle.Layer.TRANSLUCENT;
	}

	/** Makes foam flecks from the foam sprites. */
	public static class Provider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Override
		public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
				double xd, double yd, double zd, RandomSource random) {
			return new FoamParticle(level, x, y, z, xd, yd, zd, this.sprites, random);
		}
	}
}
