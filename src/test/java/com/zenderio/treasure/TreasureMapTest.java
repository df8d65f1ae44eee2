/*
 * Job 8, treasure chest and map: a filled treasure chest covered with a block gives the nearest
 * player within 8 blocks a treasure map marking the chest, once per chest; an empty or uncovered
 * chest gives none.
 */
package com.zenderio.treasure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenderio.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.MapDecorations;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;

import org.junit.jupiter.api.Test;

class TreasureMapTest {

    /** How many filled maps the player carries. */
    static int maps(ServerPlayer player) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(Items.FILLED_MAP)) n++;
        }
        return n;
    }

    /**
     * Filling a chest through its menu and covering it gives the nearest player one map with a
     * red X on the chest; covering it again gives no second.
     */
    @Test
    void buryingFilledChestGivesNearestPlayerOneMap() {
        TestWorld world = new TestWorld();
        BlockPos chest = new BlockPos(100, 70, 100);
        world.level.setBlock(chest, ModBlocks.TREASURE_CHEST.defaultBlockState(), 3);
        ServerPlayer near = world.player("near", 102.5, 70, 100.5);
        ServerPlayer farther = world.player("farther", 105.5, 70, 100.5);

        world.use(near, chest, ItemStack.EMPTY);
        near.containerMenu.getSlot(0).set(new ItemStack(Items.GOLD_INGOT, 5));
        near.closeContainer();
        world.level.setBlock(chest.above(), Blocks.DIRT.defaultBlockState(), 3);

        assertEquals(1, maps(near));
        assertEquals(0, maps(farther));
        ItemStack map = near.getInventory().getItem(0);
        MapDecorations.Entry x = map.get(DataComponents.MAP_DECORATIONS).decorations().get("treasure");
        assertEquals(MapDecorationTypes.RED_X, x.type());
        assertEquals(chest.getX(), x.x());
        assertEquals(chest.getZ(), x.z());

        world.level.setBlock(chest.above(), Blocks.AIR.defaultBlockState(), 3);
        world.level.setBlock(chest.above(), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(1, maps(near));
    }

    /** An empty chest covered, or a filled one under a slab or with a block set beside it, gives no map. */
    @Test
    void emptyOrUncoveredChestGivesNone() {
        TestWorld world = new TestWorld();
        BlockPos empty = new BlockPos(100, 70, 100);
        BlockPos filled = new BlockPos(104, 70, 100);
        world.level.setBlock(empty, ModBlocks.TREASURE_CHEST.defaultBlockState(), 3);
        world.level.setBlock(filled, ModBlocks.TREASURE_CHEST.defaultBlockState(), 3);
        ((TreasureChestBlockEntity) world.level.getBlockEntity(filled)).setItem(0, new ItemStack(Items.GOLD_INGOT));
        ServerPlayer player = world.player("p", 102.5, 70, 100.5);

        world.level.setBlock(empty.above(), Blocks.DIRT.defaultBlockState(), 3);
        world.level.setBlock(filled.relative(Direction.EAST), Blocks.DIRT.defaultBlockState(), 3);
        world.level.setBlock(filled.above(), Blocks.OAK_SLAB.defaultBlockState(), 3);
        assertEquals(0, maps(player));
    }
}
