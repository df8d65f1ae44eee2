/*
 * Job 6, flintlock guns: a player uses a musket as the game runs it (the item used in the air,
 * held for its load time, finished on the player's tick), then uses it loaded to fire
 * (Gunshot.fire) at a skeleton ahead of him.
 */
package com.zenderio.weapon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class FlintlockTest {

    /**
     * Without ammo the musket is refused; with an iron nugget and gunpowder it loads after 50
     * ticks, taking both; loaded, it fires and deals its full 16 to a skeleton 10 blocks ahead;
     * with a wall in between the next shot hurts nobody.
     */
    @Test
    void musketLoadsFiresAndIsStoppedByAWall() {
        TestWorld world = new TestWorld();
        for (int z = -2; z < 14; z++) world.level.setBlock(new BlockPos(0, 63, z), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer player = world.player("Jack", 0.5, 64.0, 0.5);
        Skeleton mob = new Skeleton(EntityTypes.SKELETON, world.level);
        mob.snapTo(0.5, 64.0, 10.5, 180.0F, 0.0F);
        world.level.addFreshEntity(mob);
        ItemStack musket = new ItemStack(ModWeapons.MUSKET);
        player.setItemInHand(InteractionHand.MAIN_HAND, musket);

        assertEquals(InteractionResult.FAIL, use(world, player));
        assertFalse(player.isUsingItem());

        load(world, player, 49);
        assertFalse(FlintlockItem.isLoaded(musket));
        world.tick(1);
        assertTrue(FlintlockItem.isLoaded(musket));
        assertEquals(-1, player.getInventory().findSlotMatchingItem(new ItemStack(Items.IRON_NUGGET)));
        assertEquals(-1, player.getInventory().findSlotMatchingItem(new ItemStack(Items.GUNPOWDER)));
        use(world, player);
        assertFalse(FlintlockItem.isLoaded(musket));
        assertEquals(mob.getMaxHealth() - GunStats.MUSKET.damage(), mob.getHealth(), 1.0E-4);

        world.level.setBlock(new BlockPos(0, 65, 5), Blocks.STONE.defaultBlockState(), 3);
        world.tick(10);
        load(world, player, 50);
        float before = mob.getHealth();
        use(world, player);
        assertEquals(before, mob.getHealth());
        assertTrue(world.level.getBlockState(new BlockPos(0, 65, 5)).is(Blocks.STONE));
    }

    private static InteractionResult use(TestWorld world, ServerPlayer player) {
        return player.gameMode.useItem(player, world.level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    /** Gives the player one shot's ammo, starts loading and holds for the given ticks. */
    private static void load(TestWorld world, ServerPlayer player, int ticks) {
        player.getInventory().add(new ItemStack(Items.IRON_NUGGET));
        player.getInventory().add(new ItemStack(Items.GUNPOWDER));
        assertEquals(InteractionResult.CONSUME, use(world, player));
        world.tick(ticks);
    }
}
