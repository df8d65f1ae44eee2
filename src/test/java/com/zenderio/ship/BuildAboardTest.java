/*
 * Job 16, build and mine aboard: a player on a launched ship's deck places a block on her with
 * the client's use press, mines it with the attack key (the client's StartMiningShipBlockPayload
 * and BreakShipBlockPayload reach the server), and cannot break her helm at sea.
 */
package com.zenderio.ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class BuildAboardTest {

    /** Turns the player, on the server and on the client, to look at a point in ship space. */
    static void aim(Minecraft client, ServerPlayer player, PirateShip ship, Vec3 local) {
        look(client, player, ship.pose().toWorld(ship.structure(), local));
    }

    /** Turns the player, on the server and on the client, to look at a point in the world. */
    static void look(Minecraft client, ServerPlayer player, Vec3 at) {
        Vec3 d = at.subtract(player.getEyePosition());
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.y, d.horizontalDistance()));
        for (Entity e : new Entity[] {player, client.player}) {
            e.setYRot(yaw);
            e.setXRot(pitch);
        }
    }

    /**
     * Planks used on her deck join her hull and use up the item; held attack on them sends the
     * start and then, once mined, the break: they leave her and drop as an item. A creative click
     * on the helm breaks it at once ashore, but at sea it stays and the player is told why.
     */
    @Test
    void aPlacedBlockJoinsAMinedOneDropsTheHelmStays() {
        TestWorld world = new TestWorld();
        PirateShip ship = world.launch(world.player("Captain", 0.5, 64.0, 1.5));
        ServerPlayer builder = world.player("Builder", 1.5, 63.0, -0.5);
        Minecraft client = Minecraft.start(world.server, builder);
        BlockPos floor = BlockPos.containing(ship.pose().toShip(ship.structure(), new Vec3(2.5, 62.5, 1.5)));
        BlockPos added = floor.above();
        int parts = ship.structure().parts().size();

        builder.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Blocks.OAK_PLANKS.asItem()));
        aim(client, builder, ship, Vec3.atCenterOf(floor).add(0, 0.5, 0));
        client.usePresses = 1;
        client.tick();
        assertEquals(parts + 1, ship.structure().parts().size());
        assertTrue(ship.structure().stateAt(added).is(Blocks.OAK_PLANKS));
        assertTrue(builder.getMainHandItem().isEmpty());

        client.attackPresses = 1;
        client.attackHeld = true;
        for (int i = 0; i < 200 && ship.structure().partAt(added) != null; i++) {
            aim(client, builder, ship, Vec3.atCenterOf(added).add(0, 0.5, 0));
            world.tick(1);
            client.tick();
        }
        client.attackHeld = false;
        assertNull(ship.structure().partAt(added));
        assertEquals(1, world.level.getEntitiesOfClass(ItemEntity.class, builder.getBoundingBox().inflate(8),
            e -> e.getItem().is(Blocks.OAK_PLANKS.asItem())).size());

        BlockPos helm = ship.structure().parts().stream().filter(p -> p.state().is(ModShips.HELM)).findFirst().orElseThrow().pos();
        builder.getAbilities().instabuild = true;
        aim(client, builder, ship, Vec3.atCenterOf(helm));
        client.attackPresses = 1;
        client.tick();
        assertTrue(ship.structure().stateAt(helm).is(ModShips.HELM));
        assertEquals("zenderio.ship.helm_at_sea", ((MutableComponent) builder.overlayMessages().getLast()).getKey());
    }
}
