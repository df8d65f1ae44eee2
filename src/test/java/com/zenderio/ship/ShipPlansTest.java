/*
 * Job 20, ship plans: /zenderio ship save, publish, list and spawn, run through the server's
 * command dispatcher by a player, write plans to the world's generated folder, read them back
 * beside the mod's bundled plan, and rebuild a plan on open water.
 */
package com.zenderio.ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;

class ShipPlansTest {

    /** Runs a command as the player and returns what the player was told last. */
    static String run(TestWorld world, ServerPlayer player, String command) {
        world.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return player.receivedMessages().getLast().getString();
    }

    /**
     * A launched ship with a line between two fences is saved as sloop (a capitalised name is
     * refused), published and listed beside the bundled cutter (which, from the mod's data pack,
     * cannot be unpublished); spawned on open water her hull, helm and line come back; over land
     * there is no sea for her.
     */
    @Test
    void saveThenPublishListAndSpawn() {
        TestWorld world = new TestWorld();
        ServerPlayer anne = world.player("Anne", 0.5, 63, 1.5);
        BlockPos fore = new BlockPos(3, 64, 0);
        BlockPos aft = new BlockPos(-3, 64, 0);
        world.level.setBlock(fore, Blocks.OAK_FENCE.defaultBlockState(), 3);
        world.level.setBlock(aft, Blocks.OAK_FENCE.defaultBlockState(), 3);
        Rigging.addAshore(world.level, Rigging.Line.of(fore, aft));
        world.launch(anne);

        assertEquals("Plan names take only lowercase letters, digits, _ . and -", run(world, anne, "zenderio ship save Sloop"));
        assertEquals("Saved ship plan sloop", run(world, anne, "zenderio ship save sloop"));
        assertTrue(Files.isRegularFile(world.server.getWorldPath(LevelResource.GENERATED_DIR)
                .resolve("zenderio/structure/ships/sloop.nbt")));
        assertEquals(List.of("cutter"), ShipPlans.published(world.server));
        run(world, anne, "zenderio ship publish sloop");
        assertEquals(List.of("cutter", "sloop"), ShipPlans.published(world.server));
        assertEquals("Ship plans: cutter, sloop", run(world, anne, "zenderio ship list"));
        assertEquals("The plan cutter comes from a data pack and can't be changed here",
                run(world, anne, "zenderio ship unpublish cutter"));

        anne.stopRiding();
        anne.snapTo(40.5, 64, 0.5, 0.0F, 0.0F);
        assertEquals("Raised the sloop", run(world, anne, "zenderio ship spawn sloop"));
        assertEquals(Blocks.OAK_PLANKS, world.level.getBlockState(new BlockPos(40, 62, 0)).getBlock());
        assertEquals(ModShips.HELM, world.level.getBlockState(new BlockPos(40, 63, 0)).getBlock());
        List<Rigging.Line> lines = Rigging.ashoreAround(world.level, new BlockPos(36, 60, -4), new BlockPos(44, 66, 4));
        assertEquals(1, lines.size());
        assertEquals(Blocks.OAK_FENCE, world.level.getBlockState(lines.getFirst().a()).getBlock());
        assertEquals(Blocks.OAK_FENCE, world.level.getBlockState(lines.getFirst().b()).getBlock());

        for (int y = 41; y <= 63; y++) world.level.setBlock(new BlockPos(80, y, 0), Blocks.STONE.defaultBlockState(), 3);
        anne.snapTo(80.5, 64, 0.5, 0.0F, 0.0F);
        assertEquals("No open water here deep enough for her", run(world, anne, "zenderio ship spawn sloop"));
    }
}
