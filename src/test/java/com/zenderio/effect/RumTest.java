/*
 * Job 2, rum and tipsy: a player drinks rum as the game runs it (the item used, held to the end,
 * finished on the player's tick), and the tipsy effect's tick pushes a walking mob sideways.
 */
package com.zenderio.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;
import com.zenderio.item.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.ClientInput;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class RumTest {

    /** Three drinks give tipsy 0, 1, 2 with nausea growing with it; a fourth, at the cap, blinds; the bottle comes back. */
    @Test
    void drinksRaiseTipsyToTheCapThenBlind() {
        TestWorld world = new TestWorld();
        ServerPlayer player = world.player("Jack", 0.5, 64.0, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RUM, 4));
        List<Integer> levels = new ArrayList<>();
        for (int drink = 0; drink < 3; drink++) {
            player.gameMode.useItem(player, world.level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
            world.tick(40);
            levels.add(player.getEffect(ModEffects.TIPSY).getAmplifier());
        }
        assertEquals(List.of(0, 1, 2), levels);
        assertTrue(player.getEffect(MobEffects.NAUSEA).getDuration() > 400, "nausea lasts 30 s at the third level");
        assertNull(player.getEffect(MobEffects.BLINDNESS));
        player.gameMode.useItem(player, world.level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        world.tick(40);
        assertEquals(2, player.getEffect(ModEffects.TIPSY).getAmplifier());
        assertTrue(player.hasEffect(MobEffects.BLINDNESS));
        assertTrue(player.getMainHandItem().is(Items.GLASS_BOTTLE));
    }

    /** A tipsy mob or player walking straight ahead on the ground is pushed off its line; a sober mob is not. */
    @Test
    void tipsyWalkersDriftSideways() {
        TestWorld world = new TestWorld();
        for (int z = -2; z < 30; z++) world.level.setBlock(new BlockPos(0, 63, z), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(0.0, walk(world, null), 1.0E-9);
        assertTrue(walk(world, new MobEffectInstance(ModEffects.TIPSY, 200, 2)) > 0.05);
        // A tipsy player walking south on the client (YarrClient.applyTipsyDrift) strays too.
        ServerPlayer player = world.player("Anne", 0.5, 64.0, 0.5);
        player.addEffect(new MobEffectInstance(ModEffects.TIPSY, 200, 2));
        Minecraft client = Minecraft.start(world.server, player);
        client.player.input = new ClientInput() {{ moveVector = new Vec2(0.0F, 1.0F); }};
        // The sway's phase is set by the entity's id, so the widest stray is taken, not the last.
        double strayed = 0.0;
        for (int i = 0; i < 60; i++) {
            client.tick();
            strayed = Math.max(strayed, Math.abs(client.player.getX() - 0.5));
        }
        assertTrue(strayed > 0.05);
    }

    /** Walks a skeleton south (facing yaw 0) along the stone for 60 ticks; returns the farthest it strayed east or west. */
    private static double walk(TestWorld world, MobEffectInstance effect) {
        Skeleton mob = new Skeleton(EntityTypes.SKELETON, world.level);
        mob.snapTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        world.level.addFreshEntity(mob);
        if (effect != null) mob.addEffect(effect);
        world.tick(2);
        double strayed = 0.0;
        for (int i = 0; i < 60; i++) {
            mob.setDeltaMovement(new Vec3(mob.getDeltaMovement().x, mob.getDeltaMovement().y, 0.15));
            world.tick(1);
            strayed = Math.max(strayed, Math.abs(mob.getX() - 0.5));
        }
        mob.discard();
        return strayed;
    }
}
