/*
 * Implements a two-stage gun: using it while unloaded starts a hold-to-load lasting
 * stats.loadTicks() ticks, and using it while loaded fires. The LOADED data component on the stack
 * is the only state linking the stages. finishUsingItem sets it after taking one iron nugget and
 * one gunpowder, and shoot clears it after handing the hit to Gunshot.fire with this gun's
 * GunStats. use checks for ammo only to let loading begin; ammo is taken when the hold completes,
 * so a load cut short costs nothing.
 */
package com.zenderio.weapon;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Shared shape of every handheld gun: right click to start loading (with the same pull
 * animation a crossbow uses), and once loaded the next use fires. A gunshot is a ray
 * cast plus effects rather than a projectile entity.
 */
public class FlintlockItem extends Item{
    /** Ticks of item cooldown applied after each shot. */
    private static final int COOLDOWN_AFTER_SHOT = 10;

    private final GunStats stats;

    public FlintlockItem(GunStats stats, Item.Properties props){
        super(props);
        this.stats = stats;
    }

    public GunStats stats(){
        return stats;
    }

    /**
     * Only the presence of the component matters; its Unit value carries nothing.
     */
    public static boolean isLoaded(ItemStack stack){
        return stack.has(ModWeapons.LOADED);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand){
        ItemStack stack = player.getItemInHand(hand);

        // Both sides return CONSUME without starting a use, so they agree the click was handled,
        // but the shot is resolved only on the ServerLevel.
        if(isLoaded(stack)){
            if(level instanceof ServerLevel server)
                shoot(server, player, hand, stack);
            return InteractionResult.CONSUME;
        }

        // Not loaded — beginning the load needs ammo in the inventory (creative skips the check).
        if(!player.hasInfiniteMaterials() && findAmmo(player.getInventory()).isEmpty()){
            // FAIL stops the hold from starting, so a player without ammo never sees the load
            // animation.
            player.sendOverlayMessage(Component.translatable("zenderio.gun.no_ammo"));
            return InteractionResult.FAIL;
        }

        // Once the hold lasts getUseDuration ticks, finishUsingItem completes the load.
        player.startUsingItem(hand);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.CROSSBOW_LOADING_START.value(), SoundSource.PLAYERS, 0.8f, 1.3f);
        return InteractionResult.CONSUME;
    }

    /**
     * Order matters: the shot resolves first, then LOADED is cleared so the next use starts a new
     * load, then durability and cooldown follow.
     */
    private void shoot(ServerLevel level, Player player, InteractionHand hand, ItemStack stack){
        Gunshot.fire(level, player, stats);

        stack.remove(ModWeapons.LOADED);
        // One durability point per shot gives the musket roughly 250 shots and the pistol roughly
        // 200.
        stack.hurtAndBreak(1, player, hand);
        // The 10-tick cooldown blocks another use, and so the start of the next load, for half a
        // second at 20 ticks per second.
        player.getCooldowns().addCooldown(stack, COOLDOWN_AFTER_SHOT);
    }

    /**
     * If the ammo was moved out during the hold, loadFromInventory fails and the gun stays
     * unloaded with no sound.
     */
    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user){
        // Ammo is only taken once the load has completed.
        if(!level.isClientSide() && user instanceof Player player && loadFromInventory(player)){
            stack.set(ModWeapons.LOADED, Unit.INSTANCE);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.PLAYERS, 1f, 0.8f);
        }
        return stack;
    }

    /**
     * In creative mode this succeeds without removing anything.
     */
    private static boolean loadFromInventory(Player player){
        if(player.hasInfiniteMaterials())
            return true;

        Optional<int[]> ammo = findAmmo(player.getInventory());
        ammo.ifPresent(slots -> {
            // slots[0] holds the nugget slot and slots[1] the gunpowder slot; each loses one item.
            player.getInventory().removeItem(slots[0], 1);
            player.getInventory().removeItem(slots[1], 1);
        });
        return ammo.isPresent();
    }

    /**
     * Finds the first iron nugget slot and the first gunpowder slot in the inventory;
     * both must be present.
     */
    private static Optional<int[]> findAmmo(Inventory inv){
        // -1 means no matching slot has been found yet.
        int ball = -1, powder = -1;
        for(int slot = 0; slot < inv.getContainerSize(); slot ++){
            ItemStack stack = inv.getItem(slot);
            // Because of the else, a slot that gave the ball is not also tested for powder. With
            // gunpowder in slots 2 and 7 and a nugget in slot 4, the result is {4, 2}.
            if(ball < 0 && stack.is(Items.IRON_NUGGET)) ball = slot;
            else if(powder < 0 && stack.is(Items.GUNPOWDER)) powder = slot;
        }
        return ball >= 0 && powder >= 0 ? Optional.of(new int[]{ ball, powder }) : Optional.empty();
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user){
        // The load time is the use duration, so a musket is held for 50 ticks and a pistol for 20.
        return stats.loadTicks();
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack){
        return ItemUseAnimation.CROSSBOW;
    }
}
