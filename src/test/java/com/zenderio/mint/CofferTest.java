/*
 * Job 10, coffer: a one-row container whose contents travel with the item. A coffer placed from a
 * filled item holds its contents, opens a one-row menu, and broken drops itself carrying them.
 */
package com.zenderio.mint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenderio.TestWorld;
import com.zenderio.item.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class CofferTest {

    /** The doubloons a coffer item carries. */
    static int doubloons(ItemStack coffer) {
        return coffer.get(DataComponents.CONTAINER).nonEmptyItemCopyStream()
                .filter(stack -> stack.is(ModItems.GOLD_DOUBLOON)).mapToInt(ItemStack::getCount).sum();
    }

    /**
     * A filled coffer item placed, opened (one row over the inventory), broken and placed again
     * keeps its doubloons, and breaking spills nothing beside it.
     */
    @Test
    void contentsTravelWithTheCoffer() {
        TestWorld world = new TestWorld();
        BlockPos ground = new BlockPos(100, 69, 100);
        BlockPos pos = ground.above();
        world.level.setBlock(ground, Blocks.DIRT.defaultBlockState(), 3);
        world.level.setBlock(ground.offset(3, 0, 0), Blocks.DIRT.defaultBlockState(), 3);
        ServerPlayer player = world.player("p", 101.5, 70, 101.5);
        ItemStack item = new ItemStack(ModMint.COFFER_ITEM);
        item.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(ModItems.GOLD_DOUBLOON, 40))));

        world.use(player, ground, item);
        CofferBlockEntity coffer = (CofferBlockEntity) world.level.getBlockEntity(pos);
        assertEquals(40, coffer.getItem(0).getCount());

        world.use(player, pos, ItemStack.EMPTY);
        CofferMenu menu = (CofferMenu) player.containerMenu;
        assertEquals(9 + 36, menu.slots.size());
        player.closeContainer();

        player.gameMode.destroyBlock(pos);
        List<ItemEntity> drops = world.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2), e -> true);
        assertEquals(1, drops.size());
        ItemStack dropped = drops.getFirst().getItem();
        assertEquals(ModMint.COFFER_ITEM, dropped.getItem());
        assertEquals(40, doubloons(dropped));

        world.use(player, ground.offset(3, 0, 0), dropped);
        assertEquals(40, ((CofferBlockEntity) world.level.getBlockEntity(pos.offset(3, 0, 0))).getItem(0).getCount());
    }

    /** A creative player, who gets no drops, breaking a filled coffer still gets it with its contents. */
    @Test
    void creativeBreakDropsTheFilledCoffer() {
        TestWorld world = new TestWorld();
        BlockPos pos = new BlockPos(100, 70, 100);
        world.level.setBlock(pos, ModMint.COFFER.defaultBlockState(), 3);
        ((CofferBlockEntity) world.level.getBlockEntity(pos)).setItem(0, new ItemStack(ModItems.GOLD_DOUBLOON, 3));
        ServerPlayer player = world.player("p", 101.5, 70, 101.5);
        player.getAbilities().instabuild = true;

        player.gameMode.destroyBlock(pos);
        List<ItemEntity> drops = world.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2), e -> true);
        assertEquals(1, drops.size());
        assertEquals(3, doubloons(drops.getFirst().getItem()));
    }
}
