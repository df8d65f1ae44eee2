/*
 * Gives outside code a write-only handle on Player's private sleep counter.
 */
package com.zenderio.mixin;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Sets a player's sleep counter. */
@Mixin(Player.class)
public interface PlayerAccessor {
    @Accessor("sleepCounter") void zenderio$setSleepCounter(int ticks);
}
