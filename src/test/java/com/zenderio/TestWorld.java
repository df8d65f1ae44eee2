/*
 * The start every job test shares: the mod started through Launch (mixins applied, both
 * entrypoints called), a fresh stand-in server with its flat sea (sand floor at 40, water up to
 * 63, air above), players joined to it, a seaside village, and the game's ways to act: a block
 * used, ticks run, a plank hull with a helm launched as a ship.
 */
package com.zenderio;

import com.zenderio.ship.HelmBlock;
import com.zenderio.ship.ModShips;
import com.zenderio.ship.PirateShip;

import net.fabricmc.loader.impl.launch.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import java.util.List;

public final class TestWorld {
    public final MinecraftServer server;
    public final ServerLevel level;

    public TestWorld() {
        Launch.start();
        server = new MinecraftServer();
        level = server.overworld();
    }

    /** A player joined to the server, standing at x, y, z. */
    public ServerPlayer player(String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, level, name);
        player.snapTo(x, y, z, 0.0F, 0.0F);
        server.getPlayerList().addPlayer(player);
        return player;
    }

    /** The translation keys of what someone was told. */
    public static List<String> keys(List<Component> told) {
        return told.stream().map(c -> ((MutableComponent) c).getKey()).toList();
    }

    /** Runs the server for n ticks. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** A sand shore from x 40 to 64, out of the sea, with a plains village's start on it. */
    public void seasideVillage() {
        for (BlockPos pos : BlockPos.betweenClosed(40, 62, -16, 64, 63, 16)) level.setBlock(pos, Blocks.SAND.defaultBlockState(), 3);
        var plains = level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(Identifier.withDefaultNamespace("village_plains"));
        level.structureManager().addStart(new StructureStart(plains, new ChunkPos(3, 0),
                List.of(new StructurePiece(new BoundingBox(44, 63, -8, 60, 70, 8)))));
    }

    /** The player uses the block at pos (its top face) with the stack now in the main hand. */
    public InteractionResult use(ServerPlayer player, BlockPos pos, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
        return player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND, hit);
    }

    /**
     * Builds a 7 long, 5 wide plank hull in the sea at the origin (her bottom in the sea's top
     * layer at 62, gunwale at 63, bow to the east) with a helm amidships, then has the captain use
     * the helm.
     */
    public PirateShip launch(ServerPlayer captain) {
        for (int x = -3; x <= 3; x++) {
            for (int z = -2; z <= 2; z++) {
                level.setBlock(new BlockPos(x, 62, z), Blocks.OAK_PLANKS.defaultBlockState(), 3);
                if (Math.abs(x) == 3 || Math.abs(z) == 2) level.setBlock(new BlockPos(x, 63, z), Blocks.OAK_PLANKS.defaultBlockState(), 3);
                else level.setBlock(new BlockPos(x, 63, z), Blocks.AIR.defaultBlockState(), 3);
            }
        }
        BlockPos helm = new BlockPos(0, 63, 0);
        level.setBlock(helm, ModShips.HELM.defaultBlockState().setValue(HelmBlock.FACING, Direction.EAST), 3);
        captain.snapTo(0.5, 63.0, 1.5, 0.0F, 0.0F);
        use(captain, helm, ItemStack.EMPTY);
        return level.getEntitiesOfClass(PirateShip.class, captain.getBoundingBox().inflate(16), ship -> true).getFirst();
    }
}
