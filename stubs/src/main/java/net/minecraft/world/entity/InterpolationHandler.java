// Stand-in for Minecraft's InterpolationHandler: blends a client-side entity towards the server's position over some ticks.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class InterpolationHandler {
    private final Entity entity;
    private final int steps;
    private int left;
    private Vec3 target = Vec3.ZERO;
    private float targetYRot, targetXRot;

    public InterpolationHandler(Entity entity) {
        this(entity, 3);
    }

    public InterpolationHandler(Entity entity, int steps) {
        this.entity = entity;
        this.steps = steps;
    }

    public void interpolateTo(Vec3 pos, float yRot, float xRot) {
        if (steps == 0) {
            entity.setPos(pos);
            entity.setYRot(yRot);
            entity.setXRot(xRot);
            return;
        }
        target = pos;
        targetYRot = yRot;
        targetXRot = xRot;
        left = steps;
    }

    /** One tick's share of the way left to the target. */
    public void interpolate() {
        if (left <= 0) return;
        double a = 1.0 / left;
        Vec3 at = entity.position();
        entity.setPos(at.add(target.subtract(at).scale(a)));
        float dy = ((targetYRot - entity.getYRot()) % 360.0F + 540.0F) % 360.0F - 180.0F;
        entity.setYRot(entity.getYRot() + (float) (dy * a));
        entity.setXRot(entity.getXRot() + (float) ((targetXRot - entity.getXRot()) * a));
        left--;
    }
}
