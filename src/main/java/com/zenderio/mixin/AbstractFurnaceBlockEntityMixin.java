/*
 * A furnace aboard is ticked by ShipFittings.tick with its cell in the ship's grid, not a world
 * position, and with ShipFittings.tending() set for that call. Its block writes (lit on, lit off)
 * are turned here to that ship's replaceBlock, so they change the ship's block, not whatever world
 * block sits at those coordinates. Ashore, tending() is null and the write goes to the world.
 */
package com.zenderio.mixin;

import com.zenderio.ship.ShipFittings;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Sends a shipboard furnace's block changes to its ship. */
@Mixin(AbstractFurnaceBlockEntity.class)
public abstract class AbstractFurnaceBlockEntityMixin {

    @Redirect(method = "serverTick", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"))
    private static boolean zenderio$lightAboard(ServerLevel level, BlockPos pos, BlockState state, int flags) {
        ShipFittings aboard = ShipFittings.tending();
        if (aboard == null) return level.setBlock(pos, state, flags);
        aboard.replaceBlock(pos, state);
        return true;
    }
}
