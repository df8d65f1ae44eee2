// Stand-in for Minecraft's MoveControl: turns a mob towards a wanted position and gives the push to walk there.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speedModifier) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speedModifier;
        this.hasWanted = true;
    }

    /** This tick's walking push towards the wanted position (zero when there is none or it is reached). */
    public Vec3 tick() {
        if (!hasWanted) return Vec3.ZERO;
        double dx = wantedX - mob.getX();
        double dz = wantedZ - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 0.05 || speedModifier == 0.0) {
            hasWanted = false;
            return Vec3.ZERO;
        }
        mob.setYRot((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
        mob.setYBodyRot(mob.getYRot());
        double accel = speedModifier * mob.getSpeed() * (mob.onGround() || mob.isInWater() ? 0.2 : 0.04);
        if (mob.horizontalCollision && mob.onGround() && wantedY > mob.getY() - 0.5) mob.jumpFromGround();
        return new Vec3(dx / distance * accel, 0.0, dz / distance * accel);
    }
}
