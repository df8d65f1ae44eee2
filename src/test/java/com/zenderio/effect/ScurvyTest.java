/*
 * Job 3, scurvy: the server's tick counts a captain's time aboard her ship, warns him, then gives
 * him a scurvy that takes max health and tires him; eating an apple (the game's finishing of an
 * eaten item, joined to Scurvy.ate by ItemMixin) cures it.
 */
package com.zenderio.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ScurvyTest {

    /** Day 9 at sea warns; day 12 brings scurvy at levelFor's level 3 (6 max health off, exhaustion); an apple cures it. */
    @Test
    void timeAboardGivesScurvyAndAnAppleCuresIt() {
        TestWorld world = new TestWorld();
        ServerPlayer captain = world.player("Anne", 0.5, 64.0, 1.5);
        world.launch(captain);
        captain.setAttached(Scurvy.TIME_AT_SEA, 9 * Scurvy.TICKS_PER_DAY - 20);
        world.tick(20);
        assertTold(captain, "zenderio.scurvy.warning");
        assertFalse(captain.hasEffect(ModEffects.SCURVY));

        captain.setAttached(Scurvy.TIME_AT_SEA, 12 * Scurvy.TICKS_PER_DAY - 20);
        world.tick(100);
        assertTold(captain, "zenderio.scurvy.onset");
        assertEquals(Scurvy.levelFor(12 * Scurvy.TICKS_PER_DAY) - 1, captain.getEffect(ModEffects.SCURVY).getAmplifier());
        assertEquals(14.0F, captain.getMaxHealth());
        assertTrue(captain.getFoodData().getExhaustionLevel() > 0.0F);

        captain.getFoodData().setFoodLevel(10);
        captain.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE));
        captain.gameMode.useItem(captain, world.level, captain.getMainHandItem(), InteractionHand.MAIN_HAND);
        world.tick(40);
        assertFalse(captain.hasEffect(ModEffects.SCURVY));
        assertEquals(20.0F, captain.getMaxHealth());
        assertTold(captain, "zenderio.scurvy.cured");
        assertTrue(Scurvy.timeAtSea(captain) <= 40, "the count starts again from the meal");
    }

    private static void assertTold(ServerPlayer player, String key) {
        assertEquals(Component.translatable(key).getString(), player.receivedMessages().getLast().getString());
    }
}
