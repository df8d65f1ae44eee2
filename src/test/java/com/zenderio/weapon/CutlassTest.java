/*
 * Job 7, cutlass: a player hits a skeleton with the cutlass (Player.attack, as the server runs an
 * attack); standing on planks adds the deck bonus, and hits give at most one plunder roll of the
 * skeleton's loot table.
 */
package com.zenderio.weapon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class CutlassTest {

    /** A hit from a player on oak planks deals the 2-point bonus more than the same hit from one on grass. */
    @Test
    void hitFromPlanksBeatsHitFromGrass() {
        TestWorld world = new TestWorld();
        assertEquals(hit(world, Blocks.GRASS_BLOCK, 0) + CutlassItem.DECK_OR_WATER_BONUS, hit(world, Blocks.OAK_PLANKS, 10), 1.0E-4);
    }

    /** Hit after hit, a skeleton is plundered once at most: one arrow or bone, and never again. */
    @Test
    void plunderIsRolledOncePerMob() {
        TestWorld world = new TestWorld();
        ServerPlayer player = world.player("Jack", 0.5, 64.0, 0.5);
        Skeleton mob = skeleton(world, 1.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModWeapons.CUTLASS));
        for (int i = 0; i < 200 && !mob.getAttachedOrElse(CutlassItem.PLUNDERED, false); i++) strike(player, mob);
        assertTrue(mob.getAttachedOrElse(CutlassItem.PLUNDERED, false));
        List<ItemEntity> drops = world.level.getEntitiesOfClass(ItemEntity.class, mob.getBoundingBox().inflate(2), e -> true);
        assertTrue(drops.size() <= 1);
        drops.forEach(drop -> assertTrue(drop.getItem().getCount() == 1
                && (drop.getItem().is(Items.ARROW) || drop.getItem().is(Items.BONE))));
        for (int i = 0; i < 100; i++) strike(player, mob);
        assertEquals(drops.size(), world.level.getEntitiesOfClass(ItemEntity.class, mob.getBoundingBox().inflate(2), e -> true).size());
    }

    /** The damage a cutlass hit deals to a fresh skeleton from a player whose client stood him on the floor block at x. */
    private static float hit(TestWorld world, Block floor, int x) {
        world.level.setBlock(new BlockPos(x, 63, 0), floor.defaultBlockState(), 3);
        ServerPlayer player = world.player("P" + x, x + 0.5, 64.0, 0.5);
        Skeleton mob = skeleton(world, x + 1.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModWeapons.CUTLASS));
        Minecraft client = Minecraft.start(world.server, player);
        client.tick();
        client.tick();
        player.attack(mob);
        return mob.getMaxHealth() - mob.getHealth();
    }

    private static Skeleton skeleton(TestWorld world, double x) {
        world.level.setBlock(BlockPos.containing(x, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        Skeleton mob = new Skeleton(EntityTypes.SKELETON, world.level);
        mob.snapTo(x, 64.0, 0.5, 0.0F, 0.0F);
        world.level.addFreshEntity(mob);
        return mob;
    }

    /** One hit, with the skeleton healed and past its invulnerable time so that every hit lands. */
    private static void strike(ServerPlayer player, Skeleton mob) {
        mob.setHealth(mob.getMaxHealth());
        mob.invulnerableTime = 0;
        player.attack(mob);
    }
}
