/*
 * Computes a weather-driven amplitude and a height offset from two travelling sine waves. Callers
 * pass amplitude(level) into height.
 */
package com.zenderio.ship;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

// Wave height of the sea; the swell grows with rain and thunder.
public final class Swell {
	public static final double CALM = 0.15;
	public static final double RAIN = 0.3;
	public static final double STORM = 0.7;
	private static final double LONG_WAVELENGTH = 18, LONG_PERIOD = 100;
	private static final double SHORT_WAVELENGTH = 9, SHORT_PERIOD = 60;

	private Swell() {
	}

	public static double amplitude(Level level) {
		float rain = level.getRainLevel(1.0F);
		float thunder = level.getThunderLevel(1.0F);
		// Example: clear weather gives 0.15, full rain gives 0.3, and rain plus thunder gives 0.7.
		return CALM + (RAIN - CALM) * rain + (STORM - RAIN) * thunder;
	}

	// Sea height offset at (x, z) and the given tick, in blocks: two crossed waves
	// scaled by the amplitude.
	public static double height(double x, double z, double tick, double amplitude) {
		// The direction vectors (0.8, 0.6) and (-0.5, 0.87) are about unit length, so wavelengths
		// are in blocks and periods in ticks.
		double longSwell = Math.sin(Mth.TWO_PI * ((0.8 * x + 0.6 * z) / LONG_WAVELENGTH - tick / LONG_PERIOD));
		double shortSwell = Math.sin(Mth.TWO_PI * ((-0.5 * x + 0.87 * z) / SHORT_WAVELENGTH - tick / SHORT_PERIOD));
		// The weights sum to 1, so the offset stays within plus or minus the amplitude.
		return amplitude * (0.65 * longSwell + 0.35 * shortSwell);
	}
}
