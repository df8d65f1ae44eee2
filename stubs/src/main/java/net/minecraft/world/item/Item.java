// Stand-in for Minecraft's Item: an item kind, its default components and the use cycle.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class Item {
    /** The item each block places, filled in as block items are made. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final Map<DataComponentType<?>, Object> components;
    private final @Nullable Item craftingRemainingItem;
    private final String descriptionId;

    public Item(Properties properties) {
        this.components = new LinkedHashMap<>(properties.components);
        this.craftingRemainingItem = properties.craftRemainder;
        ResourceKey<Item> id = properties.id;
        String path = id == null ? "unknown" : id.identifier().getNamespace() + "." + id.identifier().getPath();
        this.descriptionId = (properties.blockPrefix ? "block." : "item.") + path;
        components.putIfAbsent(DataComponents.ITEM_NAME, Component.translatable(descriptionId));
    }

    /** The item a block places, or air. */
    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    /** The components every stack of this item starts with. */
    public Map<DataComponentType<?>, Object> components() {
        return components;
    }

    public Holder<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    public Component getName() {
        return Component.translatable(descriptionId);
    }

    /** What stays in the crafting grid after this item is used up there, such as a bottle. */
    public @Nullable Item getCraftingRemainder() {
        return craftingRemainingItem;
    }

    /** Using an item in the air: a consumable starts being used, an equippable is put on. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable != null) {
            FoodProperties food = stack.get(DataComponents.FOOD);
            if (food != null && !player.canEat(food.canAlwaysEat())) return InteractionResult.FAIL;
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        EquipmentSlot slot = stack.get(DataComponents.EQUIPPABLE);
        if (slot != null) {
            ItemStack worn = player.getItemBySlot(slot);
            player.setItemSlot(slot, stack.copyAndClear());
            player.setItemInHand(hand, worn);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Ends a completed use: a consumable feeds the user, is used up and leaves its remainder. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!stack.has(DataComponents.CONSUMABLE)) return stack;
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && entity instanceof Player player) player.getFoodData().eat(food);
        Item remainder = stack.get(DataComponents.USE_REMAINDER);
        stack.consume(1, entity);
        if (remainder == null) return stack;
        if (stack.isEmpty()) return new ItemStack(remainder);
        if (entity instanceof Player player && !player.hasInfiniteMaterials()) {
            ItemStack left = new ItemStack(remainder);
            if (!player.getInventory().add(left)) player.drop(left, false);
        }
        return stack;
    }

    /** Ticks a use lasts; 0 means the item is not held to use. */
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable == null ? 0 : consumable.consumeTicks();
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable == null ? ItemUseAnimation.NONE : consumable.animation();
    }

    /** Whether this item, as a tool, gets drops from a block that needs the right tool. */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return false;
    }

    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return 1.0F;
    }

    /** Extra damage this item deals on top of the attacker's own. */
    public float getAttackDamageBonus(Entity target, float damage, DamageSource source) {
        return 0.0F;
    }

    /** After a hit landed: a weapon loses durability. */
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (stack.has(DataComponents.WEAPON)) stack.hurtAndBreak(1, attacker, EquipmentSlot.MAINHAND);
    }

    @Override
    public String toString() {
        return descriptionId;
    }

    /** What an item is built from: its components and registry key. */
    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        private @Nullable Item craftRemainder;
        private @Nullable ResourceKey<Item> id;
        private boolean blockPrefix;

        public Properties() {
            components.put(DataComponents.MAX_STACK_SIZE, 64);
            components.put(DataComponents.RARITY, Rarity.COMMON);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties stacksTo(int max) {
            return component(DataComponents.MAX_STACK_SIZE, max);
        }

        /** A damageable item: one to a stack, wearing out after max uses. */
        public Properties durability(int max) {
            component(DataComponents.MAX_DAMAGE, max);
            component(DataComponents.DAMAGE, 0);
            return stacksTo(1);
        }

        public Properties repairable(TagKey<Item> repairItems) {
            return component(DataComponents.REPAIRABLE, repairItems);
        }

        /** A sword of the given material, with its damage and speed on top of the material's. */
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            durability(material.durability());
            repairable(material.repairItems());
            return component(DataComponents.WEAPON,
                    new Weapon(attackDamage + material.attackDamageBonus(), attackSpeed));
        }

        public Properties food(FoodProperties food) {
            return food(food, Consumable.DEFAULT_FOOD);
        }

        public Properties food(FoodProperties food, Consumable consumable) {
            component(DataComponents.FOOD, food);
            return component(DataComponents.CONSUMABLE, consumable);
        }

        public Properties craftRemainder(Item item) {
            this.craftRemainder = item;
            return this;
        }

        /** The item left in hand after a use finishes. */
        public Properties usingConvertsTo(Item item) {
            return component(DataComponents.USE_REMAINDER, item);
        }

        public Properties equippable(EquipmentSlot slot) {
            return component(DataComponents.EQUIPPABLE, slot);
        }

        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockPrefix = true;
            return this;
        }
    }
}
