/*
 * Job 4, cannon ashore: a player uses the cannon block (cannonballs or TNT load it, an empty hand
 * cranks its elevation, flint and steel fires it) and a rising redstone edge fires it.
 */
package com.zenderio.cannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class CannonTest {
    /**
     * Balls load up to the cap of 16 and TNT is refused while they are in; three cranks step the
     * elevation 1, 2, 0; flint and steel fires a ball east along the barrel, a second strike
     * within the reload window does not; a redstone block set beside it fires once more.
     */
    @Test
    void gunnerLoadsCranksAndFiresAndRedstoneFires() {
        TestWorld world = new TestWorld();
        BlockPos pos = new BlockPos(0, 70, 0);
        world.level.setBlock(pos, ModCannon.CANNON.defaultBlockState().setValue(CannonBlock.FACING, Direction.EAST), 3);
        CannonBlockEntity cannon = (CannonBlockEntity) world.level.getBlockEntity(pos);
        ServerPlayer gunner = world.player("Gunner", -1.5, 70.0, 0.5);

        world.use(gunner, pos, new ItemStack(ModCannon.CANNONBALL, 10));
        ItemStack more = new ItemStack(ModCannon.CANNONBALL, 10);
        world.use(gunner, pos, more);
        assertEquals(16, cannon.getAmmo().getCount());
        assertEquals(4, more.getCount());
        ItemStack tnt = new ItemStack(Items.TNT);
        world.use(gunner, pos, tnt);
        assertEquals(1, tnt.getCount());
        assertEquals("zenderio.cannon.wrong_ammo", lastOverlay(gunner));

        List<Integer> notches = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            world.use(gunner, pos, ItemStack.EMPTY);
            notches.add(world.level.getBlockState(pos).getValue(CannonBlock.ELEVATION));
        }
        assertEquals(List.of(1, 2, 0), notches);
        assertEquals("zenderio.cannon.elevation", lastOverlay(gunner));

        ItemStack flint = new ItemStack(Items.FLINT_AND_STEEL);
        world.use(gunner, pos, flint);
        Cannonball ball = balls(world).getFirst();
        assertTrue(ball.getX() > 1.2 && ball.getDeltaMovement().x > 1.9, "fired east along the barrel");
        assertEquals(1, flint.getDamageValue());
        world.use(gunner, pos, flint);
        assertEquals("zenderio.cannon.reloading", lastOverlay(gunner));
        assertEquals(15, cannon.getAmmo().getCount());
        assertEquals(1, balls(world).size());

        world.tick(CannonBlockEntity.RELOAD_TICKS);
        world.level.setBlock(pos.relative(Direction.NORTH), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        world.tick(2);
        assertEquals(14, cannon.getAmmo().getCount());
    }

    static String lastOverlay(ServerPlayer player) {
        return ((MutableComponent) player.overlayMessages().getLast()).getKey();
    }

    static List<Cannonball> balls(TestWorld world) {
        return world.level.getEntitiesOfClass(Cannonball.class, new AABB(-8, 60, -8, 8, 80, 8), ball -> true);
    }
}
