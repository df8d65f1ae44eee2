// Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment, item use, sleeping and simple walking physics.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractBedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    public float yBodyRot, yBodyRotO;
    public float yHeadRot, yHeadRotO;
    public int hurtTime;
    public int deathTime;
    public int invulnerableTime;
    public boolean swinging;
    public @Nullable InteractionHand swingingArm;
    private float lastHurt;
    private final AttributeMap attributes = new AttributeMap();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private @Nullable BlockPos sleepingPos;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private @Nullable InteractionHand usedItemHand;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
        this.blocksBuilding = true;
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Only health is saved and read back in this stub, unlike Minecraft, which also keeps
        // effects, attributes, equipment and more.
        health = input.getFloatOr("Health", getMaxHealth());
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", health);
    }

    // ---- rotation

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    // ---- attributes and health

    public @Nullable AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    /** A living entity can be hit and aimed at until it is removed. */
    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Always false in this stub, unlike Minecraft, where an invulnerable entity or one already
        // removed is spared most damage.
        return false;
    }

    /** Takes the damage off the health; a second hit within the invulnerable time only counts above the first. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying() || amount <= 0.0F) return false;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            float extra = amount - lastHurt;
            lastHurt = amount;
            amount = extra;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = 10;
        }
        // The amount comes straight off health here, with no armour, effect or enchantment
        // reduction, absorption or knockback, all of which Minecraft applies.
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        if (isSleeping()) stopSleeping();
        if (level() instanceof ServerLevel server) dropAllDeathLoot(server, source);
    }

    /** The death loot: the type's loot table, rolled and dropped where the entity died. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Only the loot table drops in this stub, unlike Minecraft, which also drops experience
        // and equipment on death.
        getLootTable().ifPresent(table -> dropFromLootTable(level, source, source.getEntity() instanceof Player, table,
                stack -> spawnAtLocation(level, stack)));
    }

    // ---- effects

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        return activeEffects;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public @Nullable MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /** A new effect is added; one already there takes the higher level or the longer time of the two. */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        if (!canBeAffected(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null) {
            activeEffects.put(effect.getEffect(), effect);
            effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
            setHealth(getHealth());
            return true;
        }
        if (old.update(effect)) {
            old.getEffect().value().removeAttributeModifiers(attributes);
            old.getEffect().value().addAttributeModifiers(attributes, old.getAmplifier());
            setHealth(getHealth());
            return true;
        }
        return false;
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        // Always true here, unlike Minecraft, where some entity types refuse some effects.
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        removed.getEffect().value().removeAttributeModifiers(attributes);
        setHealth(getHealth());
        return true;
    }

    protected void tickEffects() {
        for (MobEffectInstance effect : List.copyOf(activeEffects.values())) {
            boolean goesOn = level() instanceof ServerLevel server ? effect.tickServer(server, this) : effect.tickClient();
            if (!goesOn) removeEffect(effect.getEffect());
        }
    }

    // ---- equipment and hands

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public void swing(InteractionHand hand) {
        swing(hand, SwingAnimation.DEFAULT, false);
    }

    public void swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) {
        // Only the swing flags are set in this stub; the animation and updateSelf are ignored, and
        // no swing is sent to other players as Minecraft does.
        swinging = true;
        swingingArm = hand;
    }

    // ---- using items

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usedItemHand = hand;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    /** Counts the use down; at zero the item finishes and its result goes back into the hand. */
    protected void updateUsingItem() {
        if (!isUsingItem() || usedItemHand == null) return;
        if (getItemInHand(usedItemHand) != useItem) {
            stopUsingItem();
            return;
        }
        if (--useItemRemaining <= 0 && !level().isClientSide()) {
            InteractionHand hand = usedItemHand;
            ItemStack result = useItem.finishUsingItem(level(), this);
            if (result != useItem) setItemInHand(hand, result);
            stopUsingItem();
        }
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        usedItemHand = null;
    }

    // ---- sleeping

    public Optional<BlockPos> getSleepingPos() {
        return Optional.ofNullable(sleepingPos);
    }

    public void setSleepingPos(BlockPos pos) {
        this.sleepingPos = pos;
    }

    public void clearSleepingPos() {
        this.sleepingPos = null;
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    public void startSleeping(BlockPos pos) {
        if (isPassenger()) stopRiding();
        setPose(Pose.SLEEPING);
        setPosToBed(pos);
        setSleepingPos(pos);
        setDeltaMovement(Vec3.ZERO);
    }

    /** Lays the entity on the bed block at {@code pos}. */
    public boolean setPosToBed(BlockPos pos) {
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        return true;
    }

    /** Whether the block the entity sleeps at is still a bed. */
    protected boolean checkBedExists() {
        return getSleepingPos().map(pos -> level().getBlockState(pos).getBlock() instanceof AbstractBedBlock)
                .orElse(false);
    }

    /** The way the bed the entity lies in faces, or null when it lies in none. */
    public @Nullable Direction getBedOrientation() {
        BlockPos pos = getSleepingPos().orElse(null);
        if (pos == null) return null;
        BlockState state = level().getBlockState(pos);
        return state.getBlock() instanceof AbstractBedBlock ? state.getValue(AbstractBedBlock.FACING) : null;
    }

    /** Gets up: on top of the bed if it is still there, where the entity lay otherwise. */
    public void stopSleeping() {
        BlockPos pos = sleepingPos;
        if (pos != null && checkBedExists()) {
            // Stands up on the bed block itself here, unlike Minecraft, which first looks for a
            // free spot beside the bed.
            setPos(pos.getX() + 0.5, pos.getY() + 0.5625, pos.getZ() + 0.5);
        }
        setPose(Pose.STANDING);
        clearSleepingPos();
    }

    // ---- moving

    /** Getting off: the rider is put where the vehicle says riders step off. */
    @Override
    public void removeVehicle() {
        Entity vehicle = getVehicle();
        super.removeVehicle();
        if (vehicle != null && !isRemoved()) {
            Vec3 at = vehicle.getDismountLocationForPassenger(this);
            snapTo(at.x, at.y, at.z, getYRot(), getXRot());
        }
    }

    public boolean onClimbable() {
        if (isSpectator()) return false;
        return level().getBlockState(blockPosition()).is(BlockTags.CLIMBABLE);
    }

    public boolean isFallFlying() {
        return hasPose(Pose.FALL_FLYING);
    }

    public boolean isBaby() {
        return false;
    }

    public float getSpeed() {
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    @Override
    public float maxUpStep() {
        return (float) getAttributeValue(Attributes.STEP_HEIGHT);
    }

    @Override
    protected double getDefaultGravity() {
        return getAttributeValue(Attributes.GRAVITY);
    }

    public double blockInteractionRange() {
        return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
    }

    public double entityInteractionRange() {
        return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
    }

    /** Whether nothing solid lies on the straight line between the eyes. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    /** One tick of walking physics: gravity, climbing, water drag and ground friction. */
    protected void travel(Vec3 input) {
        Vec3 motion = getDeltaMovement();
        double gravity = getGravity();
        if (motion.y <= 0.0 && hasEffect(MobEffects.SLOW_FALLING)) gravity = Math.min(gravity, 0.01);
        if (onClimbable()) motion = new Vec3(motion.x, Math.max(motion.y, -0.15), motion.z);
        // The input is added unscaled in this stub, unlike Minecraft, which turns it into motion
        // using the movement speed.
        setDeltaMovement(motion.add(input));
        move(MoverType.SELF, getDeltaMovement());
        motion = getDeltaMovement();
        if (horizontalCollision && onClimbable()) motion = new Vec3(motion.x, 0.2, motion.z);
        if (isInWater()) {
            setDeltaMovement(motion.x * 0.8, motion.y * 0.8 - gravity / 4.0, motion.z * 0.8);
        } else {
            // Ground friction is fixed here, unlike Minecraft, where it comes from the block
            // underneath, so ice is no slipperier than stone.
            double friction = onGround() ? 0.6 * 0.91 : 0.91;
            setDeltaMovement(motion.x * friction, (motion.y - gravity) * 0.98, motion.z * friction);
        }
    }

    /**
     * The movement a living entity makes each tick: walked here where this side simulates it, blended
     * towards what the other side sent where it does not.
     */
    public void aiStep() {
        moveThisTick(Vec3.ZERO);
    }

    protected void moveThisTick(Vec3 push) {
        if (isLocalInstanceAuthoritative()) {
            travel(push);
        } else {
            InterpolationHandler handler = getInterpolation();
            if (handler != null) handler.interpolate();
        }
    }

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        if (isSleeping() && !checkBedExists()) stopSleeping();
        tickEffects();
        updateUsingItem();
        if (isDeadOrDying()) {
            tickDeath();
            return;
        }
        if (!isPassenger() && !isSleeping()) aiStep();
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !level().isClientSide()) remove(RemovalReason.KILLED);
    }

    // ---- loot

    public Optional<ResourceKey<LootTable>> getLootTable() {
        return getType().getDefaultLootTable();
    }

    /** Rolls a loot table as this entity's death loot, handing every stack to {@code output}. */
    public void dropFromLootTable(ServerLevel level, DamageSource source, boolean playerKill,
            ResourceKey<LootTable> table, Consumer<ItemStack> output) {
        LootTable loot = level.getServer().reloadableRegistries().getLootTable(table);
        // playerKill is ignored in this stub, unlike Minecraft, which then adds the last attacking
        // player and its luck to the loot parameters.
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ORIGIN, position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, source)
                .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity())
                .create(LootContextParamSets.ENTITY);
        loot.getRandomItems(params, getRandom(), output);
    }

    /** Drops {@code stack} as an item entity where this entity stands. */
    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }
}
