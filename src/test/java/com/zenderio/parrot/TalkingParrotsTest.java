/*
 * Job 12, talking parrots: the server tick gives a player with a shoulder parrot danger warnings,
 * words said in chat come back mimicked, /parrot mimicry off keeps a speaker's words out, and a
 * player who leaves the game is forgotten by the parrot that overheard them.
 */
package com.zenderio.parrot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class TalkingParrotsTest {
    /**
     * A skeleton six blocks to the left of a south-facing owner draws one warning "to port", none
     * again within the cooldown; a shipmate's chat comes back as the parrot's mimicry; after
     * /parrot mimicry off the shipmate's words are forgotten and no longer kept; the owner's own
     * words, overheard by the owner's parrot, go with the owner leaving the game.
     */
    @Test
    void parrotWarnsMimicsAndRespectsOptOut() {
        TestWorld world = new TestWorld();
        for (int x = -4; x <= 8; x++) {
            for (int z = -4; z <= 4; z++) world.level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        }
        ServerPlayer owner = world.player("Owner", 0.5, 64.0, 0.5);
        Parrot parrot = new Parrot(EntityTypes.PARROT, world.level);
        parrot.tame(owner);
        owner.setShoulderParrotLeft(Optional.of(parrot));
        ServerPlayer mate = world.player("Mate", 2.5, 64.0, -3.5);
        Skeleton skeleton = new Skeleton(EntityTypes.SKELETON, world.level);
        skeleton.snapTo(6.5, 64.0, 0.5, 0.0F, 0.0F);
        world.level.addFreshEntity(skeleton);

        world.tick(200);
        List<String> warnings = said(owner, "Squawk!");
        assertEquals(1, warnings.size(), "warned once, then held by the cooldown: " + warnings);
        assertTrue(warnings.getFirst().contains("to port"), warnings.getFirst());

        skeleton.discard();
        mate.connection.handleChat("Ahoy, ye scurvy dogs!");
        for (int tick = 0; tick < 100_000 && said(owner, "dogs\"").isEmpty(); tick++) world.tick(1);
        assertEquals(1, said(owner, "dogs\"").size(), "the parrot mimicked the mate");

        world.server.getCommands().performPrefixedCommand(mate.createCommandSourceStack(), "parrot mimicry off");
        mate.connection.handleChat("Belay that");
        assertEquals(List.of(), TalkingParrots.overheardBy(owner));

        owner.connection.handleChat("Heave ho, heave ho");
        assertEquals(1, TalkingParrots.overheardBy(owner).size(), "the owner's own parrot heard the owner");
        owner.connection.disconnect(Component.literal("Quitting"));
        assertEquals(List.of(), TalkingParrots.overheardBy(owner), "forgotten once the owner left the game");
        assertTrue(world.server.getPlayerList().getPlayers().equals(List.of(mate)) && !owner.isAlive(), "left the game");
    }

    /** What the player was told that contains the text. */
    static List<String> said(ServerPlayer player, String text) {
        return player.receivedMessages().stream().map(Component::getString).filter(line -> line.contains(text)).toList();
    }
}
