// Stand-in for Minecraft's ClientboundAddEntityPacket: what a client needs to create a copy of an entity.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.world.entity.Entity;

public class ClientboundAddEntityPacket {
    private final int id;
    private final UUID uuid;
    private final double x;
    private final double y;
    private final double z;
    /**
     * Rotations are kept as exact floats; Minecraft packs each into one byte, 256 steps per full
     * turn.
     */
    private final float xRot;
    private final float yRot;

    public ClientboundAddEntityPacket(Entity entity) {
        this.id = entity.getId();
        this.uuid = entity.getUUID();
        this.x = entity.getX();
        this.y = entity.getY();
        this.z = entity.getZ();
        this.xRot = entity.getXRot();
        this.yRot = entity.getYRot();
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }
}
