/*
 * Job 18, rigging ashore: rope used on two cleats and a fence ties lines between them; shears
 * aimed at a line and the client's use press cut it (RopeCutting through the CutLinePayload);
 * breaking the fence a line is tied to takes that line down and drops its rope.
 */
package com.zenderio.ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import com.zenderio.TestWorld;
import com.zenderio.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class RiggingTest {

    /** Where a line's rope hangs from its end at pos. */
    static Vec3 knot(TestWorld world, BlockPos pos) {
        return Vec3.atLowerCornerOf(pos).add(Rigging.knot(world.level.getBlockState(pos)));
    }

    /**
     * Rope used on cleat A, cleat B, then fence F (and F again to stop) ties lines A-B and B-F.
     * Shears aimed at the middle of A-B cut it with the use press; the fence broken takes B-F down
     * and drops its rope there.
     */
    @Test
    void linesAreTiedCutByAimAndGoWithTheirFence() {
        TestWorld world = new TestWorld();
        BlockPos a = new BlockPos(10, 64, 0), b = new BlockPos(14, 64, 0), f = new BlockPos(12, 64, -3);
        for (BlockPos pos : List.of(a, b, f, new BlockPos(12, 64, 3))) world.level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        world.level.setBlock(a, ModShips.CLEAT.defaultBlockState(), 3);
        world.level.setBlock(b, ModShips.CLEAT.defaultBlockState(), 3);
        world.level.setBlock(f, Blocks.OAK_FENCE.defaultBlockState(), 3);
        ServerPlayer rigger = world.player("Rigger", 12.5, 64.0, 3.5);
        ItemStack rope = new ItemStack(ModItems.ROPE, 8);
        for (BlockPos pos : List.of(a, b, f, f)) world.use(rigger, pos, rope);
        AABB area = new AABB(a).minmax(new AABB(f)).inflate(4);
        BlockPos min = BlockPos.containing(area.minX, area.minY, area.minZ), max = BlockPos.containing(area.maxX, area.maxY, area.maxZ);
        assertEquals(Set.of(Rigging.Line.of(a, b), Rigging.Line.of(b, f)), Set.copyOf(Rigging.ashoreAround(world.level, min, max)));
        assertEquals(6, rope.getCount());

        Minecraft client = Minecraft.start(world.server, rigger);
        rigger.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHEARS));
        BuildAboardTest.look(client, rigger, knot(world, a).add(knot(world, b)).scale(0.5));
        client.usePresses = 1;
        client.tick();
        assertEquals(List.of(Rigging.Line.of(b, f)), Rigging.ashoreAround(world.level, min, max));

        rigger.gameMode.destroyBlock(f);
        assertEquals(List.of(), Rigging.ashoreAround(world.level, min, max));
        assertEquals(1, world.level.getEntitiesOfClass(ItemEntity.class, new AABB(f).inflate(1),
            e -> e.getItem().is(ModItems.ROPE)).size());
    }

    /**
     * Rope used on a fence ashore, then on a cleat on her stern rail, moors her; sailing away
     * under her captain, she stays within the line's reach of the fence.
     */
    @Test
    void aShipMooredToAFenceIsHeld() {
        TestWorld world = new TestWorld();
        for (int y = 64; y <= 66; y++) {
            world.level.setBlock(new BlockPos(-3, y, 0), Blocks.OAK_PLANKS.defaultBlockState(), 3);
            world.level.setBlock(new BlockPos(-2, y, 0), Blocks.WOOL.white().defaultBlockState(), 3);
        }
        world.level.setBlock(new BlockPos(-3, 64, 1), ModShips.CLEAT.defaultBlockState(), 3);
        BlockPos fence = new BlockPos(-10, 64, 0);
        world.level.setBlock(fence.below(), Blocks.STONE.defaultBlockState(), 3);
        world.level.setBlock(fence, Blocks.OAK_FENCE.defaultBlockState(), 3);
        ServerPlayer captain = world.player("Captain", 0.5, 64.0, 1.5);
        PirateShip ship = world.launch(captain);
        BlockPos cleat = BlockPos.containing(ship.pose().toShip(ship.structure(), new Vec3(-2.5, 64.1, 1.5)));
        ServerPlayer mate = world.player("Mate", -1.5, 63.0, 1.5);
        Minecraft client = Minecraft.start(world.server, mate);

        world.use(mate, fence, new ItemStack(ModItems.ROPE, 2));
        BuildAboardTest.aim(client, mate, ship, ShipMoorings.knotAboard(ship.structure(), cleat));
        client.usePresses = 1;
        client.tick();
        assertEquals(1, ship.moorings().size());

        captain.setLastClientInput(new Input(true, false, false, false, false, false, false));
        world.tick(100);
        Vec3 aboard = ship.pose().toWorld(ship.structure(), ShipMoorings.knotAboard(ship.structure(), cleat));
        assertTrue(aboard.distanceTo(ShipMoorings.knotAshore(world.level, fence)) < 9, "held: " + aboard);
    }
}
