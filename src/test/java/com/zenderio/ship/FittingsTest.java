/*
 * Job 17, fittings aboard: a mate on a launched ship's deck uses her door, bell, chest, furnace and bed
 * with the client's use press, and each works as ashore while it sits in the ship's grid.
 */
package com.zenderio.ship;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import com.zenderio.TestWorld;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.object.bell.BellModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AbstractBedBlock;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class FittingsTest {

    /** The ship cell holding world block (x, y, z) as she lies just after launch. */
    static BlockPos cell(PirateShip ship, int x, int y, int z) {
        return BlockPos.containing(ship.pose().toShip(ship.structure(), new Vec3(x + 0.5, y + 0.5, z + 0.5)));
    }

    /** The player aims at the cell's centre and presses use on the client. */
    static void use(Minecraft client, ServerPlayer player, PirateShip ship, BlockPos cell) {
        BuildAboardTest.aim(client, player, ship, Vec3.atCenterOf(cell));
        client.usePresses = 1;
        client.tick();
    }

    /**
     * The door opens; the bell rung swings on the client; items put in the chest are there when it is opened again; raw iron and coal
     * in the furnace cook while the ship ticks, lighting the ship's furnace (not a world block at
     * its grid coordinates), and taking the ingot pays experience; at night the bed puts the mate
     * to sleep.
     */
    @Test
    void aDoorChestFurnaceAndBedWorkAboard() {
        TestWorld world = new TestWorld();
        ServerPlayer captain = world.player("Captain", 0.5, 64.0, 1.5);
        PirateShip ship = world.launch(captain);
        BlockPos door = cell(ship, 2, 63, -1), chest = cell(ship, -2, 63, -1), furnace = cell(ship, 2, 63, 0);
        BlockPos bell = cell(ship, 0, 64, -2), foot = cell(ship, 1, 63, 1), head = cell(ship, 2, 63, 1);
        // Both face east in ship terms: the bed's head lies east of its foot; the door's panel
        // stands across the mate's line of sight from the west.
        Direction east = Direction.getApproximateNearest(Vec3.atLowerCornerOf(head.subtract(foot)));
        ship.changeBlocks(Map.of(
            door, Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, east),
            door.above(), Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, east).setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER),
            chest, Blocks.CHEST.defaultBlockState(),
            bell, Blocks.BELL.defaultBlockState(),
            furnace, Blocks.FURNACE.defaultBlockState(),
            foot, Blocks.RED_BED.defaultBlockState().setValue(AbstractBedBlock.FACING, east),
            head, Blocks.RED_BED.defaultBlockState().setValue(AbstractBedBlock.FACING, east).setValue(AbstractBedBlock.PART, BedPart.HEAD)));
        ServerPlayer mate = world.player("Mate", 0.5, 63.0, -0.5);
        Minecraft client = Minecraft.start(world.server, mate);

        use(client, mate, ship, door);
        assertTrue(ship.structure().stateAt(door).getValue(DoorBlock.OPEN));

        use(client, mate, ship, bell);
        assertTrue(client.renderFrame(0.0F).models.stream()
            .anyMatch(m -> m.state() instanceof BellModel.State swing && swing.shakeDirection() != null));

        use(client, mate, ship, chest);
        mate.containerMenu.getSlot(0).set(new ItemStack(Items.DIAMOND));
        mate.closeContainer();
        use(client, mate, ship, chest);
        assertTrue(mate.containerMenu.getSlot(0).getItem().is(Items.DIAMOND));
        mate.closeContainer();

        use(client, mate, ship, furnace);
        mate.containerMenu.getSlot(0).set(new ItemStack(Items.RAW_IRON, 2));
        mate.containerMenu.getSlot(1).set(new ItemStack(Items.COAL));
        mate.closeContainer();
        world.tick(2);
        assertTrue(ship.structure().stateAt(furnace).getValue(AbstractFurnaceBlock.LIT));
        assertFalse(world.level.getBlockState(furnace).is(Blocks.FURNACE));
        // Two smeltings pay 1.4 experience: at least one orb, whatever the roll for the 0.4.
        world.tick(400);
        use(client, mate, ship, furnace);
        mate.containerMenu.clicked(2, 0, ClickType.QUICK_MOVE, mate);
        assertTrue(mate.getInventory().findSlotMatchingItem(new ItemStack(Items.IRON_INGOT)) >= 0);
        assertFalse(world.level.getEntitiesOfClass(ExperienceOrb.class, mate.getBoundingBox().inflate(2), o -> true).isEmpty());
        mate.closeContainer();

        world.level.setDayTime(18000);
        use(client, mate, ship, foot);
        assertTrue(mate.isSleeping());
    }
}
