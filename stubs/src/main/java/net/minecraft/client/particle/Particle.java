// Stand-in for Minecraft's Particle: a point that moves by its velocity, slows, falls and dies of age.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/**
 * Only a downward move is checked, against the single block at the new position, and the particle
 * lands on its top; Minecraft's Particle collides its bounding box on all three axes, so sideways
 * and upward moves pass through blocks here.
 */
public abstract class Particle {
    protected final ClientLevel level;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected final RandomSource random = RandomSource.create();

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7F;
            zd *= 0.7F;
        }
    }

    /** Moves by the given amount; with physics, a fall stops on top of a solid block. */
    public void move(double dx, double dy, double dz) {
        double ny = y + dy;
        onGround = false;
        if (hasPhysics && dy < 0) {
            BlockPos below = BlockPos.containing(x + dx, ny, z + dz);
            if (!level.getBlockState(below).getCollisionShape(level, below).isEmpty()) {
                ny = below.getY() + 1.0;
                dy = ny - y;
                yd = 0;
                onGround = true;
            }
        }
        setPos(x + dx, y + dy, z + dz);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getLifetime() {
        return lifetime;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
