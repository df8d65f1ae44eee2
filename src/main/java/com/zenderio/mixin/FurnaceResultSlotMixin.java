/*
 * Pays furnace experience when a player takes smelted output from a slot whose container is a
 * ShipContainer wrapping a furnace block entity. Vanilla pays out only when the slot's container
 * is itself a furnace, so this hook pays from the wrapped furnace instead.
 */
package com.zenderio.mixin;

import com.zenderio.ship.ShipContainer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.FurnaceResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A furnace aboard pays out the experience a furnace on land does. */
@Mixin(FurnaceResultSlot.class)
public abstract class FurnaceResultSlotMixin extends Slot {

    /**
     * The slot's owner, shadowed so the hook can tell a server player from a client one.
     */
    @Shadow @Final private Player player;

    // The base never runs—the vanilla constructor is the one we are standing in for.
    private FurnaceResultSlotMixin() { super(null, 0, 0, 0); }

    /**
     * TAIL, so the payout follows vanilla's own take handling.
     */
    @Inject(method = "checkTakeAchievements", at = @At("TAIL"))
    private void zenderio$experienceAboard(ItemStack taken, CallbackInfo ci) {
        if (player instanceof ServerPlayer serverPlayer
                && container instanceof ShipContainer aboard
                && aboard.inner() instanceof AbstractFurnaceBlockEntity furnace) {
            // Awards the furnace's stored recipes and spawns their experience at the player.
            furnace.awardUsedRecipesAndPopExperience(serverPlayer);
        }
    }
}
