// Stand-in for Minecraft's Mob: a living entity with goals, navigation, move and look controls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected final PathNavigation navigation;
    protected final MoveControl moveControl;
    protected final LookControl lookControl;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        this.moveControl = new MoveControl(this);
        this.lookControl = new LookControl(this);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.25);
        registerGoals();
    }

    /** Where a mob type adds its goals; called once from the constructor. */
    protected void registerGoals() {
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public void setPersistenceRequired() {
        // The stand-in despawns no mob, so there is nothing to keep it from.
    }

    /** The chance (0 to 1) that the item in {@code slot} drops when the mob dies. */
    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public float getDropChance(EquipmentSlot slot) {
        return dropChances.getOrDefault(slot, 0.085F);
    }

    /** Besides the loot table, each held or worn item drops with its slot's chance. */
    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        super.dropAllDeathLoot(level, source);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty() && random.nextFloat() < getDropChance(slot)) {
                spawnAtLocation(level, stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    /** Readies a freshly spawned mob; the stand-in's mobs need nothing more. */
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevel level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        return groupData;
    }

    /** Whether the mob swims up when its head is under water (a villager does, a golem sinks). */
    protected boolean floatsInWater() {
        return false;
    }

    public void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, 0.42, motion.z);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return isAlive() ? mobInteract(player, hand) : InteractionResult.PASS;
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** The server's thinking each tick, after the goals have run. */
    protected void customServerAiStep(ServerLevel level) {
    }

    /** Goals, then thinking, then navigation, looking and walking. */
    @Override
    public void aiStep() {
        Vec3 push = Vec3.ZERO;
        if (level() instanceof ServerLevel server) {
            targetSelector.tick();
            goalSelector.tick();
            customServerAiStep(server);
            navigation.tick();
            push = moveControl.tick();
            lookControl.tick();
            if (floatsInWater() && isUnderWater()) push = push.add(0.0, 0.04, 0.0);
        }
        moveThisTick(push);
    }
}
