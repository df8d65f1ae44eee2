// Stand-in for Minecraft's Player: inventory, abilities, food, sleeping, attacking, menus and the messages it was told.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final List<Component> receivedMessages = new ArrayList<>();
    private final List<Component> overlayMessages = new ArrayList<>();
    private int sleepCounter;
    private boolean shiftKeyDown;
    public @Nullable AbstractContainerMenu containerMenu;
    /** The open menu's title, which the game's open-screen packet carries to the client. */
    public @Nullable Component menuTitle;
    private int containerCounter;
    public int totalExperience;

    public Player(Level level, String name) {
        super(EntityTypes.PLAYER, level);
        this.name = name;
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.1);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1.0);
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public boolean isCreative() {
        // Read from instabuild here; Minecraft's asks the game mode.
        return abilities.instabuild;
    }

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    public boolean preventsBlockDrops() {
        return abilities.instabuild;
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    /** Sneaking turns a click on a block into the item's use instead of the block's. */
    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public boolean canEat(boolean ignoreHunger) {
        return abilities.invulnerable || ignoreHunger || foodData.needsFood();
    }

    public void causeFoodExhaustion(float amount) {
        if (!abilities.invulnerable && !level().isClientSide()) foodData.addExhaustion(amount);
    }

    // ---- hands: the main hand is the selected hotbar slot

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setSelectedItem(stack);
        else super.setItemSlot(slot, stack);
    }

    /** Throws {@code stack} out in front of the player (or scattered around when thrown randomly). */
    public @Nullable ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        item.setThrower(this);
        if (throwRandomly) {
            float power = random.nextFloat() * 0.5F;
            float angle = random.nextFloat() * (float) (Math.PI * 2);
            item.setDeltaMovement(-Math.sin(angle) * power, 0.2, Math.cos(angle) * power);
        } else {
            // No random spread is added to the forward throw, unlike Minecraft's.
            item.setDeltaMovement(getLookAngle().scale(0.3).add(0.0, 0.1, 0.0));
        }
        if (!level().isClientSide()) level().addFreshEntity(item);
        return item;
    }

    // ---- interacting and attacking

    /** A click on an entity: the entity's own interaction. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand, Vec3 location) {
        if (isSpectator()) return InteractionResult.PASS;
        // Minecraft's falls back to the held item's own use on a living entity when the entity
        // does not act; this stub does not.
        return entity.interact(this, hand, location);
    }

    /**
     * A melee hit: base damage plus the held weapon's, plus its item's bonus for this target; the item
     * hears of a hit on a living target.
     */
    public void attack(Entity target) {
        if (!target.isAttackable() || !(level() instanceof ServerLevel server)) return;
        ItemStack weapon = getMainHandItem();
        Weapon stats = weapon.get(DataComponents.WEAPON);
        // No attack cooldown scaling, critical hits, knockback or sweep, all of which Minecraft's
        // attack applies.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) + (stats != null ? stats.attackDamage() : 0.0F);
        DamageSource source = damageSources().playerAttack(this);
        if (!weapon.isEmpty()) damage += weapon.getItem().getAttackDamageBonus(target, damage, source);
        if (target.hurtServer(server, source, damage) && target instanceof LivingEntity living && !weapon.isEmpty()) {
            weapon.getItem().postHurtEnemy(weapon, living, this);
        }
        causeFoodExhaustion(0.1F);
    }

    // ---- menus

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        menuTitle = provider.getDisplayName();
        return OptionalInt.of(menu.containerId);
    }

    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        // Null once closed; Minecraft's falls back to the player's own inventory menu instead.
        containerMenu = null;
    }

    // ---- experience

    public void giveExperiencePoints(int points) {
        // Only the total changes; no levels or level progress are kept as in Minecraft's.
        totalExperience = Math.max(0, totalExperience + points);
    }

    // ---- messages

    public void sendSystemMessage(Component message) {
        // Kept in a list for receivedMessages instead of being sent to a client.
        receivedMessages.add(message);
    }

    /** A message over the hotbar (the action bar). */
    public void sendOverlayMessage(Component message) {
        receivedMessages.add(message);
        overlayMessages.add(message);
    }

    /** Everything the player was told, overlays included, oldest first. */
    public List<Component> receivedMessages() {
        return receivedMessages;
    }

    /** The action-bar messages alone. */
    public List<Component> overlayMessages() {
        return overlayMessages;
    }

    // ---- stats

    public void awardStat(Identifier stat) {
    }

    public void awardStat(Stat<?> stat) {
        awardStat(stat, 1);
    }

    public void awardStat(Stat<?> stat, int amount) {
    }

    public void resetStat(Stat<?> stat) {
    }

    // ---- sleeping

    public boolean isSleepingLongEnough() {
        return isSleeping() && sleepCounter >= 100;
    }

    @Override
    public void stopSleeping() {
        super.stopSleeping();
        sleepCounter = 0;
    }

    // ---- ticking

    /** A sneaking rider gets off, on the server. */
    @Override
    public void rideTick() {
        if (!level().isClientSide() && isShiftKeyDown() && isPassenger()) {
            stopRiding();
            setShiftKeyDown(false);
        } else {
            super.rideTick();
        }
    }

    @Override
    public void tick() {
        if (isSleeping()) {
            if (sleepCounter < 100) sleepCounter++;
        } else if (sleepCounter > 0) {
            sleepCounter++;
            if (sleepCounter >= 110) sleepCounter = 0;
        }
        super.tick();
        cooldowns.tick();
        if (level() instanceof ServerLevel && containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
        if (level() instanceof ServerLevel && isAlive() && !isSpectator()) {
            for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0),
                    e -> !e.isRemoved())) {
                item.playerTouch(this);
            }
        }
    }

    @Override
    protected void tickDeath() {
        deathTime++;
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Only the ability flag counts; Minecraft's also lets damage that bypasses invulnerability
        // through and applies the fall, fire, freeze and drowning game rules.
        return abilities.invulnerable;
    }

    @Override
    public boolean isPickable() {
        return !isSpectator();
    }

    @Override
    public boolean isPushable() {
        return !isSpectator();
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        sleepCounter = input.getIntOr("SleepTimer", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("SleepTimer", sleepCounter);
    }

    /** Why a player cannot sleep; the message shown is the one given. */
    public record BedSleepingProblem(@Nullable Component message) {
        public static final BedSleepingProblem TOO_FAR_AWAY = of("block.minecraft.bed.too_far_away");
        public static final BedSleepingProblem OBSTRUCTED = of("block.minecraft.bed.obstructed");
        public static final BedSleepingProblem NOT_SAFE = of("block.minecraft.bed.not_safe");
        public static final BedSleepingProblem OTHER_PROBLEM = new BedSleepingProblem(null);

        private static BedSleepingProblem of(String key) {
            return new BedSleepingProblem(Component.translatable(key));
        }
    }
}
