/*
 * Job 27, client views: the in-process client ticks and renders a world the server changed. Its
 * copy of a launched ship is drawn part by part with her wheel, flag cloth and swinging bell
 * (ShipRenderer), churns a wake only while she moves (ShipWake, FoamParticle) and takes the
 * crosshair (LocalPlayerMixin); flags, lines ashore and a risen kraken have their own renderers;
 * a launched hull's footprint and a block changed beside a ship are rebuilt at once, once
 * (LevelExtractorMixin, LevelRendererMixin, ShipFootprintRedraw).
 */
package com.zenderio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;
import com.zenderio.client.ship.FoamParticle;
import com.zenderio.client.ship.ShipFootprintRedraw;
import com.zenderio.ship.FlagBlock;
import com.zenderio.ship.HelmBlock;
import com.zenderio.ship.ModParticles;
import com.zenderio.ship.ModShips;
import com.zenderio.ship.PirateShip;
import com.zenderio.ship.Rigging;
import com.zenderio.ship.ShipBell;
import com.zenderio.ship.ShipStructure;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.object.bell.BellModel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ClientViewsTest {

    /** A ship with a flag and a bell launched, and the client joined as her captain, one tick in. */
    private static Minecraft launchAndJoin(TestWorld world, ServerPlayer captain) {
        world.level.setBlock(new BlockPos(-3, 64, 0), ModShips.JOLLY_ROGER.defaultBlockState(), 3);
        world.level.setBlock(new BlockPos(3, 64, -2), Blocks.BELL.defaultBlockState(), 3);
        world.launch(captain);
        Minecraft client = Minecraft.start(world.server, captain);
        client.tick();
        return client;
    }

    /** How many model submits of the frame use a texture whose path holds the given name. */
    private static long textured(SubmitNodeCollector frame, String texture) {
        return frame.models.stream().filter(m -> m.renderType().texture() != null
                && m.renderType().texture().getPath().contains(texture)).count();
    }

    /**
     * The client's copy of the ship submits every part where her pose puts it, her wheel, the
     * flag's cloth and her bell swinging once rung; she leaves foam astern only while under way,
     * and the crosshair looking down at her deck hits her.
     */
    @Test
    void theClientDrawsAimsAtAndFoamsBehindAShipLaunchedOnTheServer() {
        TestWorld world = new TestWorld();
        ServerPlayer captain = world.player("Anne", 0.5, 64, 1.5);
        Minecraft client = launchAndJoin(world, captain);
        PirateShip ship = world.level.getEntitiesOfClass(PirateShip.class, captain.getBoundingBox().inflate(16)).getFirst();
        PirateShip mine = (PirateShip) client.level.getEntity(ship.getId());
        ShipBell.ring(ship, new BlockPos(3, 1, -2), captain);
        client.tick();

        SubmitNodeCollector frame = client.renderFrame(1.0F);
        ShipStructure structure = mine.structure();
        Vec3 eye = client.player.getEyePosition(1.0F);
        // Each part's block model sits at her pose's place for that cell, as the camera sees it.
        for (ShipStructure.Part part : structure.parts()) {
            Vec3 at = mine.pose(1.0F).toWorld(structure, Vec3.atLowerCornerOf(part.pos())).subtract(eye);
            assertTrue(frame.blocks.stream().anyMatch(b -> b.state().getBlock() == part.state().getBlock()
                    && b.pose().getTranslation(new Vector3f()).distance(at.toVector3f()) < 1.0E-3F), part.toString());
        }
        // One more block model: the helm's wheel. The flag's cloth is 16 by 4 quads.
        assertEquals(structure.parts().size() + 1, frame.blocks.size());
        assertTrue(frame.blocks.stream().anyMatch(b -> b.state().is(ModShips.HELM)
                && b.state().getValue(HelmBlock.PART) == HelmBlock.Part.WHEEL));
        assertEquals(16 * 4 * 4, frame.geometry.getFirst().vertices().size());
        assertTrue(frame.models.stream().anyMatch(m -> m.state() instanceof BellModel.State swing
                && swing.shakeDirection() != null));

        client.player.setXRot(60.0F);
        captain.setXRot(60.0F);
        client.tick();
        assertTrue(client.hitResult instanceof EntityHitResult hit && hit.getEntity() == mine);

        for (int i = 0; i < 20; i++) { world.tick(1); client.tick(); }
        assertTrue(client.level.particles.stream().noneMatch(p -> p.options() == ModParticles.FOAM));
        // Under way east (her way set directly: sailing is job 14's), foam trails astern of her.
        for (int i = 0; i < 5; i++) { ship.motion().velocity = new Vec3(0.3, 0, 0); world.tick(1); client.tick(); }
        assertTrue(client.level.particles.stream()
                .anyMatch(p -> p.options() == ModParticles.FOAM && p.x() < mine.getX() - 3));
        // A fleck lives two to four seconds, then is gone.
        Particle fleck = client.level.activeParticles.stream().filter(p -> p instanceof FoamParticle).findFirst().orElseThrow();
        assertTrue(fleck.getLifetime() >= 40 && fleck.getLifetime() < 80);
        for (int i = 0; i < 80; i++) client.tick();
        assertFalse(fleck.isAlive());
    }

    /**
     * A flag block ashore flies its cloth, a line between two cleats ashore is drawn between them,
     * and a kraken called up under a ship is drawn with her arms.
     */
    @Test
    void flagsLinesAshoreAndTheKrakenAreDrawn() {
        TestWorld world = new TestWorld();
        ServerPlayer captain = world.player("Anne", 0.5, 64, 1.5);
        Minecraft client = launchAndJoin(world, captain);
        world.level.setBlock(new BlockPos(0, 64, 8), ModShips.JOLLY_ROGER.defaultBlockState().setValue(FlagBlock.FACING, Direction.EAST), 3);
        world.level.setBlock(new BlockPos(-4, 64, 8), ModShips.CLEAT.defaultBlockState(), 3);
        world.level.setBlock(new BlockPos(-8, 64, 8), ModShips.CLEAT.defaultBlockState(), 3);
        Rigging.addAshore(world.level, Rigging.Line.of(new BlockPos(-4, 64, 8), new BlockPos(-8, 64, 8)));
        world.server.getCommands().performPrefixedCommand(captain.createCommandSourceStack(), "zenderio kraken");
        for (int i = 0; i < 40; i++) { world.tick(1); client.tick(); }

        SubmitNodeCollector frame = client.renderFrame(1.0F);
        Vec3 eye = client.player.getEyePosition(1.0F);
        // The flag's cloth streams east from its pole, the block's west edge.
        SubmitNodeCollector.GeometrySubmit flag = frame.geometry.stream().filter(g -> g.vertices().stream()
                .allMatch(v -> Math.abs(v.z + eye.z - 8.5) < 0.5 && v.x + eye.x > -0.01)).findFirst().orElseThrow();
        assertTrue(flag.vertices().stream().anyMatch(v -> v.x + eye.x > 1.5));
        // The cloth is one sheet of quads, so it is drawn unculled, to be seen from both sides.
        assertEquals("entity_cutout_no_cull", flag.renderType().name());
        // The rope runs from the knot of one cleat to the other's.
        SubmitNodeCollector.GeometrySubmit rope = frame.geometry.stream()
                .filter(g -> g.renderType().texture().getPath().endsWith("rope.png")).findFirst().orElseThrow();
        assertEquals(-7.5, rope.vertices().stream().mapToDouble(v -> v.x + eye.x).min().getAsDouble(), 0.05);
        assertEquals(-3.5, rope.vertices().stream().mapToDouble(v -> v.x + eye.x).max().getAsDouble(), 0.05);
        // Her head, cap and seven mantle rings in skin, two glowing eyes, and her arms' segments.
        assertEquals(9, textured(frame, "kraken_skin"));
        assertEquals(2, textured(frame, "kraken_eye"));
        assertTrue(textured(frame, "kraken_tentacle") > 0);
    }

    /**
     * A hull launched with her helm has her footprint's sections rebuilt at once, and so has a
     * solid block set beside her later, although far from the camera; each is taken once, and a
     * change far from any ship is left to the builders.
     */
    @Test
    void aLaunchedFootprintAndABlockChangedBesideAShipAreRebuiltAtOnceOnce() {
        TestWorld world = new TestWorld();
        ServerPlayer captain = world.player("Anne", 0.5, 64, 1.5);
        // Mary watches from 100 blocks east, too far for the game to rebuild anything there at once.
        ServerPlayer onlooker = world.player("Mary", 100.5, 64, 0.5);
        Minecraft client = Minecraft.start(world.server, onlooker);
        client.tick();
        client.renderFrame(1.0F);
        int before = ShipFootprintRedraw.redrawnAtOnce();
        world.launch(captain);
        client.tick();
        client.renderFrame(1.0F);
        // Her hull, x -3 to 3, y 62 and 63, z -2 to 2, with the blocks about it: sections -1 and 0
        // across, 3 and 4 up, all eight taken as beside her.
        assertEquals(before + 8, ShipFootprintRedraw.redrawnAtOnce());
        assertEquals(8, client.levelRenderer.rebuiltAtOnce.size());

        world.level.setBlock(new BlockPos(4, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        world.level.setBlock(new BlockPos(50, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        before = ShipFootprintRedraw.redrawnAtOnce();
        client.tick();
        client.renderFrame(1.0F);

        long beside = SectionPos.asLong(0, 3, 0);
        assertTrue(client.levelRenderer.rebuiltAtOnce.contains(beside));
        assertFalse(client.levelRenderer.rebuiltAtOnce.contains(SectionPos.asLong(3, 3, 0)));
        // The block at y 63, z 0 touches sections 3 and 4 up, -1 and 0 across: four taken.
        assertEquals(before + 4, ShipFootprintRedraw.redrawnAtOnce());
        assertFalse(ShipFootprintRedraw.takeUrgent(beside));
    }
}
