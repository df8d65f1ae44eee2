// Stand-in for Minecraft's Attribute: a number with a default and bounds.
package net.minecraft.world.entity.ai.attributes;

/**
 * A default plus clamping to bounds, where NaN becomes the minimum.
 */
public class Attribute {
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(double defaultValue, double min, double max) {
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }
}
