/*
 * Every block change in a server level passes through onBlockStateChange. When a tie point ashore
 * (a fence or a cleat) becomes something that is not one, by a player, an explosion or anything
 * else, Rigging.pointGone cuts every line and mooring tied to it and drops their rope.
 */
package com.zenderio.mixin;

import com.zenderio.ship.Rigging;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lines ashore go when the block they are tied to goes. */
@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin {

    @Inject(method = "onBlockStateChange", at = @At("HEAD"))
    private void zenderio$tiePointGone(BlockPos pos, BlockState old, BlockState now, CallbackInfo ci) {
        // A fence reshaped to its neighbours is still a tie point, and keeps its lines.
        if (Rigging.isTiePoint(old) && !Rigging.isTiePoint(now)) {
            Rigging.pointGone((ServerLevel) (Object) this, pos);
        }
    }
}
