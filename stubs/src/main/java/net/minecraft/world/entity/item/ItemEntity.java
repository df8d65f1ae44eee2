// Stand-in for Minecraft's ItemEntity: a dropped stack that falls, slides and is picked up by players.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private @Nullable UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        setYRot(random.nextFloat() * 360.0F);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
        setItem(stack);
    }

    /**
     * Registers nothing, so the stack is not synced to clients as it is in Minecraft.
     */
    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public void setThrower(Entity entity) {
        this.thrower = entity.getUUID();
    }

    /** The entity that threw the stack, while it is in the level. */
    public @Nullable Entity getOwner() {
        return thrower != null && level() instanceof ServerLevel server ? server.getEntity(thrower) : null;
    }

    public void setNoPickUpDelay() {
        pickupDelay = 0;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        if (isInWater()) {
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(motion.x * 0.99, motion.y + (motion.y < 0.06 ? 5.0E-4 : 0.0), motion.z * 0.99);
        } else {
            applyGravity();
        }
        move(MoverType.SELF, getDeltaMovement());
        // Ground friction is a fixed 0.6; Minecraft uses the friction of the block below, so
        // stacks here never slide on ice.
        double friction = onGround() ? 0.6 * 0.98 : 0.98;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
        if (onGround() && motion.y < 0.0) setDeltaMovement(getDeltaMovement().multiply(1.0, -0.5, 1.0));
        if (!level().isClientSide() && ++age >= LIFETIME) discard();
    }

    /** A player touching the stack takes what fits in their inventory. */
    public void playerTouch(Player player) {
        if (level().isClientSide() || hasPickUpDelay()) return;
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Any damage destroys the stack; Minecraft's stack has health and ignores some damage for
        // some items.
        discard();
        return true;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Pickup delay and thrower are neither read nor saved, unlike Minecraft's.
        item = input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        age = input.getIntOr("Age", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (!item.isEmpty()) output.store("Item", ItemStack.CODEC, item);
        output.putInt("Age", age);
    }
}
