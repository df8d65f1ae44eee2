/*
 * Job 5, cannonball flight: a Cannonball ticks through the world, hurting what it meets, smashing
 * fragile blocks and (by game rule) wood, falling, skipping on the sea, bouncing and rolling on
 * land, and crumbling once stopped.
 */
package com.zenderio.cannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CannonballTest {
    /**
     * A ball shot east just over the sea hurts a skeleton in its path, smashes the glass beyond
     * it, falls to the water and skips up off it.
     */
    @Test
    void ballHurtsSmashesFallsAndSkips() {
        TestWorld world = new TestWorld();
        Skeleton skeleton = new Skeleton(EntityTypes.SKELETON, world.level);
        skeleton.snapTo(2.5, 63.5, 0.5, 0.0F, 0.0F);
        world.level.addFreshEntity(skeleton);
        BlockPos glass = new BlockPos(4, 63, 0);
        world.level.setBlock(glass, Blocks.GLASS.defaultBlockState(), 3);
        Cannonball ball = new Cannonball(world.level, new Vec3(0.5, 63.6, 0.5), new Vec3(2.0, 0.0, 0.0));
        world.level.addFreshEntity(ball);

        boolean fell = false;
        boolean skipped = false;
        for (int tick = 0; tick < 40 && !skipped; tick++) {
            world.tick(1);
            fell |= ball.getDeltaMovement().y < -0.1;
            skipped = fell && ball.getDeltaMovement().y > 0 && ball.getY() < 63.5;
        }
        assertTrue(skeleton.getHealth() < skeleton.getMaxHealth(), "the skeleton was hurt");
        assertTrue(world.level.getBlockState(glass).isAir(), "the glass was smashed");
        assertTrue(skipped, "the ball fell and skipped off the water");
    }

    /**
     * Ashore the wood rule decides: on, a ball breaks the planks in its way, then bounces and
     * rolls on, plowing the grass, and crumbles once stopped; off, the planks stop it.
     */
    @Test
    void woodRuleDecidesAndBallRollsToAStop() {
        for (boolean breaksWood : new boolean[] {true, false}) {
            TestWorld world = new TestWorld();
            world.level.getGameRules().set(ModCannon.CANNONBALLS_BREAK_WOOD, breaksWood);
            for (int x = 0; x <= 40; x++) world.level.setBlock(new BlockPos(x, 63, 0), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
            BlockPos planks = new BlockPos(5, 64, 0);
            world.level.setBlock(planks, Blocks.OAK_PLANKS.defaultBlockState(), 3);
            Cannonball ball = new Cannonball(world.level, new Vec3(0.7, 64.1, 0.5), new Vec3(1.5, 0.3, 0.0));
            world.level.addFreshEntity(ball);
            world.tick(100);
            assertEquals(!breaksWood, world.level.getBlockState(planks).is(Blocks.OAK_PLANKS));
            assertTrue(ball.isRemoved(), "the stopped ball crumbled");
            assertEquals(breaksWood, ball.getX() > 15 && !world.level.getBlockState(new BlockPos(10, 63, 0)).is(Blocks.GRASS_BLOCK),
                    "rolled on past the wall, plowing the grass");
        }
    }

    /**
     * A ball fired from a cannon on a stone lane sinks low over it, yet breaks the plank wall
     * ahead: the pass meets the wall, not the floor under the ball. Seeded for a shot that drops.
     */
    @Test
    void lowBallBreaksAWallOverAFloor() {
        TestWorld world = new TestWorld();
        world.level.getGameRules().set(ModCannon.CANNONBALLS_BREAK_WOOD, true);
        for (int x = 0; x <= 9; x++) world.level.setBlock(new BlockPos(x, 69, 0), Blocks.STONE.defaultBlockState(), 3);
        BlockPos cannon = new BlockPos(0, 70, 0), wall = new BlockPos(9, 70, 0);
        world.level.setBlock(cannon, ModCannon.CANNON.defaultBlockState().setValue(CannonBlock.FACING, Direction.EAST), 3);
        world.level.setBlock(wall, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        ServerPlayer gunner = world.player("Gunner", -1.5, 70.0, 0.5);
        world.use(gunner, cannon, new ItemStack(ModCannon.CANNONBALL));
        world.level.getRandom().setSeed(3);
        world.use(gunner, cannon, new ItemStack(Items.FLINT_AND_STEEL));
        world.tick(6);
        assertTrue(world.level.getBlockState(wall).isAir(), "the wall was broken");
    }
}
