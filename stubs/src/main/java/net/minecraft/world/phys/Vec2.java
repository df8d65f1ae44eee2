// Stand-in for Minecraft's Vec2: a two-float vector (movement input, rotations).
package net.minecraft.world.phys;

public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0.0F, 0.0F);
    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float lengthSquared() { return x * x + y * y; }

    @Override
    public boolean equals(Object o) { return o instanceof Vec2 v && v.x == x && v.y == y; }

    @Override
    public int hashCode() { return Float.hashCode(x) * 31 + Float.hashCode(y); }
}
