// Stand-in for Minecraft's FeatureFlagSet: a set of enabled feature flags, as a bit mask.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private final long mask;

    FeatureFlagSet(long mask) {
        this.mask = mask;
    }

    public static FeatureFlagSet of() { return new FeatureFlagSet(0L); }
    public boolean isEmpty() { return mask == 0; }

    @Override public boolean equals(Object o) { return o instanceof FeatureFlagSet s && s.mask == mask; }
    @Override public int hashCode() { return Long.hashCode(mask); }
}
