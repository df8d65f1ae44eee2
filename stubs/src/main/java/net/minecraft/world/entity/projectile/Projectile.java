// Stand-in for Minecraft's Projectile: a thrown or fired entity that remembers who fired it.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jspecify.annotations.Nullable;

public abstract class Projectile extends Entity {
    private @Nullable UUID ownerId;
    private @Nullable Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
        this.ownerId = owner == null ? null : owner.getUUID();
    }

    /** The entity that fired this, found again by id after loading. */
    public @Nullable Entity getOwner() {
        if (owner != null && !owner.isRemoved()) return owner;
        if (ownerId != null && level() instanceof ServerLevel server) owner = server.getEntity(ownerId);
        return owner;
    }

    /** Whether a flying projectile may hit {@code target}: not a spectator, and not its shooter's fellow rider. */
    protected boolean canHitEntity(Entity target) {
        if (!target.canBeHitByProjectile() || target.isSpectator()) return false;
        Entity shooter = getOwner();
        return shooter == null || !shooter.isPassengerOfSameVehicle(target);
    }

    /** Whether this may change the block at {@code pos}: a player owner must be allowed to build there. */
    @Override
    public boolean mayInteract(ServerLevel level, BlockPos pos) {
        Entity shooter = getOwner();
        return shooter instanceof Player player ? player.mayBuild() && level.mayInteract(player, pos) : true;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        ownerId = input.read("Owner", net.minecraft.core.UUIDUtil.CODEC).orElse(null);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (ownerId != null) output.store("Owner", net.minecraft.core.UUIDUtil.CODEC, ownerId);
    }
}
