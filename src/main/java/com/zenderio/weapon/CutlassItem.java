/*
 * Adds a fixed bonus to a sword-like item's hits when the attacker is in water, on a ship or
 * standing on wood, and gives each landed hit on a mob a chance to drop one item rolled from that
 * mob's loot table. getAttackDamageBonus asks isOnDeckOrInWater on every hit. postHurtEnemy acts
 * only on the server and only for Mob victims, and rolls PLUNDER_CHANCE before calling plunder.
 * plunder keeps its shared state in the persistent PLUNDERED attachment, which it sets before
 * rolling, so each mob is rolled at most once whether or not anything drops.
 */
package com.zenderio.weapon;

import com.mojang.serialization.Codec;
import com.zenderio.Yarr;
import com.zenderio.ship.ShipCollision;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A cutlass behaves like an iron sword, except that an attacker standing on a ship,
 * on wooden blocks, or in water deals bonus damage.
 *
 * Every landed hit also has a small chance to make the victim drop a single item from
 * its loot table. A mob can only be plundered once; after that it is never rolled again.
 */
public class CutlassItem extends Item{
    /**
     * Damage added on top of the sword's own when the attacker is on deck or in water.
     */
    public static final float DECK_OR_WATER_BONUS = 2.0f;

    /** The odds of plundering a mob, per successful cutlass hit. */
    public static final float PLUNDER_CHANCE = 0.1f;

    /** Marks a mob we've already rolled for — we only want to plunder each of them once. */
    public static final AttachmentType<Boolean> PLUNDERED = AttachmentRegistry.create(
        Yarr.id("plundered"), builder -> builder.persistent(Codec.BOOL));

    public CutlassItem(Item.Properties properties){
        super(properties);
    }

    /**
     * The bonus depends only on the entity behind the damage source. A missing or non-living
     * entity gets 0, and the victim and base damage never change the result, which is always 2.0
     * or 0.
     */
    @Override
    public float getAttackDamageBonus(Entity victim, float damage, DamageSource source){
        Entity attacker = source.getEntity();
        return (attacker instanceof LivingEntity user && isOnDeckOrInWater(user))
            ? DECK_OR_WATER_BONUS
            : 0.0f;
    }

    /**
     * The water or ship check short-circuits, so the block lookup below runs only for attackers on
     * land and off any ship.
     */
    public static boolean isOnDeckOrInWater(LivingEntity attacker){
        // Being in water or standing on a ship counts regardless of the block below.
        if(attacker.isInWater() || ShipCollision.standingOn(attacker) != null)
            return true;

        BlockPos below = attacker.getBlockPosBelowThatAffectsMyMovement();
        BlockState floor = attacker.level().getBlockState(below);
        // onGround is required only in the wood case, so jumping or falling over planks earns no
        // bonus; any one of the four wood tags counts.
        return attacker.onGround() && (
            floor.is(BlockTags.PLANKS) ||
            floor.is(BlockTags.WOODEN_SLABS) ||
            floor.is(BlockTags.WOODEN_STAIRS) ||
            floor.is(BlockTags.LOGS));
    }

    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity victim, LivingEntity attacker){
        // Calling super first keeps whatever the base item does after a hit before the plunder
        // roll.
        super.postHurtEnemy(stack, victim, attacker);

        // The kill isn't necessary: any landed cut has a little chance of relieving
        // the victim of some of its loot-table contents.
        if(!(victim.level() instanceof ServerLevel level) || !(victim instanceof Mob target))
            return;

        // nextFloat returns a value in [0, 1), so below 0.1 lets about one hit in ten reach
        // plunder, which can still refuse a mob that is already marked or has no table.
        if(attacker.getRandom().nextFloat() < PLUNDER_CHANCE)
            plunder(level, target, attacker);
    }

    /**
     * Roll the mob's loot table and drop a single item from one entry onto the ground.
     * Returns whether anything was taken.
     */
    public static boolean plunder(ServerLevel level, Mob target, LivingEntity attacker){
        // Already been looted, or never had a table to loot.
        if(target.getAttachedOrElse(PLUNDERED, false) || target.getLootTable().isEmpty())
            return false;

        // The mob is marked even if the roll comes to nothing, so it is never tried again.
        target.setAttached(PLUNDERED, true);

        List<ItemStack> loot = new ArrayList<>();
        // A player attacker gets a player-attack source and anyone else a mob-attack source, so
        // the loot roll sees the same kind of attack as a real hit.
        DamageSource source = attacker instanceof Player player ? level.damageSources().playerAttack(player) : level.damageSources().mobAttack(attacker);
        // The items go into the list through loot::add and are not spawned, so the whole roll
        // stays in memory and only one chosen item reaches the world. get() is reached only after
        // the isEmpty check above.
        target.dropFromLootTable(level, source, false, target.getLootTable().get(), loot::add);
        // Empty stacks are removed so the random pick below can never land on air.
        loot.removeIf(ItemStack::isEmpty);
        // Returning false here leaves the mark set, so a mob whose roll came up empty is never
        // tried again.
        if(loot.isEmpty()) return false;

        // Only a single item of the chosen stack is dropped.
        ItemStack prize = loot.get(attacker.getRandom().nextInt(loot.size())).copyWithCount(1);
        // For a roll of [3 rotten flesh, 1 bone], nextInt(2) picks either stack with equal odds
        // whatever its size, and copyWithCount(1) means the flesh still yields one item.
        target.spawnAtLocation(level, prize);
        // A null player in playSound means every nearby player hears the pickup sound, the
        // attacker included.
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
            SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.8f, 0.6f);
        return true;
    }
}
