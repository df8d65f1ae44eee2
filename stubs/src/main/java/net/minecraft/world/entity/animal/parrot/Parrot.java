// Stand-in for Minecraft's Parrot: a bird a player can tame.
package net.minecraft.world.entity.animal.parrot;

import java.util.UUID;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

public class Parrot extends PathfinderMob {
    private @Nullable UUID owner;

    public Parrot(EntityType<? extends Parrot> type, Level level) {
        super(type, level);
    }

    /**
     * Tameness here is just having an owner; Minecraft's keeps a separate tame flag.
     */
    public boolean isTame() {
        return owner != null;
    }

    public void tame(LivingEntity owner) {
        this.owner = owner.getUUID();
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return entity.getUUID().equals(owner);
    }
}
