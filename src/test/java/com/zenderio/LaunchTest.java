/*
 * Starting the mod the way Fabric Loader does, through Launch: the mixin configs named in
 * fabric.mod.json are applied by sponge-mixin while the game's classes load, and the main and then
 * the client entrypoints are called. The test class itself is loaded through the launcher's class
 * loader (the stand-in's JUnit session listener sets it), so the casts and calls below meet the
 * transformed game classes, as the mod's own code does in the game.
 */
package com.zenderio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import com.zenderio.mixin.AbstractFurnaceBlockEntityAccessor;
import com.zenderio.ship.PirateShip;
import com.zenderio.ship.ShipPose;
import com.zenderio.ship.ShipStructure;

import net.fabricmc.loader.impl.launch.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LaunchTest {

    @BeforeAll
    static void start() {
        Launch.start();
    }

    /** Yarr runs first, then YarrClient, each once, as Fabric Loader calls a mod's entrypoints. */
    @Test
    void callsTheMainThenTheClientEntrypoint() {
        assertEquals(List.of("com.zenderio.Yarr", "com.zenderio.client.YarrClient"), Launch.entrypointsCalled());
        // Starting again changes nothing: the entrypoints are called once per game.
        Launch.start();
        assertEquals(2, Launch.entrypointsCalled().size());
    }

    /**
     * The accessor mixin makes every furnace implement AbstractFurnaceBlockEntityAccessor, so the
     * cast ShipFittings relies on works, and its setter writes the very field the furnace's data
     * view reads (index 2 is the cooking timer, index 3 the total time).
     */
    @Test
    void aFurnaceCastsToItsAccessor() {
        assertSame(Launch.classLoader(), LaunchTest.class.getClassLoader());
        ServerLevel level = new MinecraftServer().overworld();
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlock(pos, Blocks.FURNACE.defaultBlockState(), 3);
        AbstractFurnaceBlockEntity furnace = (AbstractFurnaceBlockEntity) level.getBlockEntity(pos);

        AbstractFurnaceBlockEntityAccessor access = (AbstractFurnaceBlockEntityAccessor) furnace;
        access.zenderio$setCookingTimer(37);
        access.zenderio$setCookingTotalTime(150);

        assertEquals(37, access.zenderio$dataAccess().get(2));
        assertEquals(150, access.zenderio$dataAccess().get(3));
        // The static invoker reaches the furnace's own lookup: no recipe cooks in the vanilla 200.
        assertEquals(200, AbstractFurnaceBlockEntityAccessor.zenderio$totalCookTime(level, furnace));
    }

    /**
     * EntityMixin hands every move's collision result to ShipCollision: a player dropped onto a
     * ship's deck stops on its planks, where vanilla's block collision alone (open air here, the
     * sea lies at 63) would let it fall through.
     */
    @Test
    void anEntityMoveGoesThroughEntityMixin() {
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        List<ShipStructure.Part> deck = new ArrayList<>();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                deck.add(new ShipStructure.Part(new BlockPos(x, 0, z), Blocks.OAK_PLANKS.defaultBlockState(), Optional.empty()));
            }
        }
        ShipStructure structure = new ShipStructure(deck, Set.of(), Direction.NORTH);
        // The pose puts the deck's centre of mass (0.5, 0.5, 0.5 in ship space) at y 70.5, so the
        // planks' top face is at 71.
        PirateShip ship = new PirateShip(level, structure, new ShipPose(new Vec3(0.5, 70.5, 0.5), 0, 0, 0));
        level.addFreshEntity(ship);

        ServerPlayer player = new ServerPlayer(server, level, "Deckhand");
        player.snapTo(0.5, 73.0, 0.5, 0.0F, 0.0F);
        player.move(MoverType.SELF, new Vec3(0.0, -4.0, 0.0));

        assertEquals(71.0, player.getY(), 1.0E-6);
        assertTrue(player.onGround());
    }
}
