// Stand-in for Minecraft's Camera: where the view is.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;

    /** Puts the camera at the entity's eyes. */
    public void setup(Entity entity, float partialTicks) {
        this.position = entity.getEyePosition(partialTicks);
    }

    public Vec3 position() {
        return position;
    }
}
