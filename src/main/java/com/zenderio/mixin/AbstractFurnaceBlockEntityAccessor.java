/*
 * Exposes a furnace's private container data, its cooking-progress and total-time fields, and its
 * static total-cook-time lookup to outside code. The generated setters write the fields directly,
 * with no range checks.
 */
package com.zenderio.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Reaches a furnace's data, cooking timers and total cook time. */
@Mixin(AbstractFurnaceBlockEntity.class)
public interface AbstractFurnaceBlockEntityAccessor {
    /**
     * Returns the furnace's own ContainerData instance, the view vanilla's furnace menu reads
     * progress from.
     */
    @Accessor("dataAccess") ContainerData zenderio$dataAccess();
    @Accessor("cookingTimer") void zenderio$setCookingTimer(int ticks);
    @Accessor("cookingTotalTime") void zenderio$setCookingTotalTime(int ticks);
    /** How long this furnace's recipe takes to cook. */
    @Invoker("getTotalCookTime") static int zenderio$totalCookTime(ServerLevel level,
                                                                   AbstractFurnaceBlockEntity furnace) { throw new AssertionError(); }
}
