/*
 * Joins the scurvy cure to eating: at the head of Item.finishUsingItem, where the game finishes
 * every eaten or drunk item, Scurvy.ate sees the food while the stack still holds it. At the
 * method's end the last apple of a stack has been consumed, and an emptied stack no longer
 * carries the cures_scurvy tag.
 */
package com.zenderio.mixin;

import com.zenderio.effect.Scurvy;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Item.class)
public abstract class ItemMixin {

    @Inject(method = "finishUsingItem", at = @At("HEAD"))
    private void zenderio$cureScurvy(ItemStack stack, Level level, LivingEntity entity, CallbackInfoReturnable<ItemStack> cir) {
        Scurvy.ate(entity, stack);
    }
}
