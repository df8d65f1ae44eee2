// Stand-in for Minecraft's PlayerTrigger: an advancement trigger fired with a player; the stand-in has no advancements to award.
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;

public class PlayerTrigger {
    public void trigger(ServerPlayer player) {
    }
}
