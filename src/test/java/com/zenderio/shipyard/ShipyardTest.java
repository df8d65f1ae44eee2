/*
 * Job 26, the shipyard: the level tick finds a waterside village near a player and builds a
 * drydock with a shipwright; her offers come from the published plans (none: she says so); a trade
 * taken through the result slot orders the ship, and with the store chests stocked the ship is
 * built block by block and launched. The bill a plan costs does not hang on which of its blocks
 * is costed first.
 */
package com.zenderio.shipyard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.zenderio.TestWorld;
import com.zenderio.item.ModItems;
import com.zenderio.ship.ShipBill;
import com.zenderio.ship.ShipPlans;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.MerchantResultSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

class ShipyardTest {

    /**
     * A drydock and shipwright appear by a seaside village; with the bundled plans off she says
     * there are no plans; with them on, a cutter bought for doubloons and stocked for is built
     * over several steps and launched.
     */
    @Test
    void aShipwrightBuildsAndLaunchesAnOrderedShip() {
        TestWorld world = new TestWorld();
        world.seasideVillage();
        ServerPlayer anne = world.player("Anne", 52, 64, 0);
        world.tick(101);
        Drydock dock = Drydock.all(world.level).values().iterator().next();
        Villager wright = world.level.getEntitiesOfClass(Villager.class, dock.area(), v -> true).getFirst();
        assertTrue(ModShipyard.isShipwright(wright.getVillagerData().profession()));

        world.level.getGameRules().set(ShipPlans.BUNDLED_SHIPS, false);
        anne.interactOn(wright, InteractionHand.MAIN_HAND, wright.position());
        assertEquals(List.of("zenderio.shipyard.no_plans"), TestWorld.keys(anne.overlayMessages()));

        world.level.getGameRules().set(ShipPlans.BUNDLED_SHIPS, true);
        anne.interactOn(wright, InteractionHand.MAIN_HAND, wright.position());
        assertEquals(3, wright.getOffers().size());
        MerchantOffer offer = wright.getOffers().getFirst();
        SimpleContainer slots = new SimpleContainer(3);
        slots.setItem(0, new ItemStack(ModItems.GOLD_DOUBLOON, 64));
        new MerchantResultSlot(wright, slots, offer).onTake(anne, offer.getResult().copy());
        assertTrue(slots.getItem(0).getCount() < 64, "fee paid");
        assertEquals("cutter", Drydock.all(world.level).get(dock.village()).commission().orElseThrow().plan());

        ChestBlockEntity store = (ChestBlockEntity) world.level.getBlockEntity(dock.store());
        int slot = 0;
        for (var line : ShipBill.of(world.server, ShipPlans.load(world.server, "cutter").orElseThrow()).entrySet()) {
            for (int n = line.getValue(); n > 0; n -= 64) store.setItem(slot++, new ItemStack(line.getKey().example(), Math.min(64, n)));
        }
        world.level.getGameRules().set(Shipyards.BUILD_SPEED, 1000);
        world.tick(1000);
        List<String> told = TestWorld.keys(anne.receivedMessages());
        int building = told.indexOf("zenderio.shipyard.building");
        assertTrue(building >= 0 && building < told.indexOf("zenderio.shipyard.launched"), told.toString());
        assertTrue(Drydock.all(world.level).get(dock.village()).commission().isEmpty());
    }

    /**
     * Stone is made of glass, and glass first of stone (four at a time), else of sand. Two stone
     * and four glass in one plan still cost as each does alone: stone through sand, since its own
     * glass may not come back to stone, and glass as a quarter stone, whichever is costed first.
     */
    @Test
    void aBillDoesNotHangOnWhichBlockIsCostedFirst() {
        TestWorld world = new TestWorld();
        for (String[] recipe : new String[][] {{"stone", "glass", "stone", "1"}, {"glass", "stone", "glass", "4"},
                {"glass_from_sand", "sand", "glass", "1"}}) {
            world.server.getRecipeManager().add(RecipeManager.fromJson(Identifier.withDefaultNamespace(recipe[0]), JsonParser.parseString(
                    "{\"type\":\"minecraft:crafting_shapeless\",\"ingredients\":[\"minecraft:%s\"],\"result\":{\"id\":\"minecraft:%s\",\"count\":%s}}"
                            .formatted(recipe[1], recipe[2], recipe[3])).getAsJsonObject()));
        }
        ListTag palette = new ListTag();
        palette.add(NbtUtils.writeBlockState(Blocks.STONE.defaultBlockState()));
        palette.add(NbtUtils.writeBlockState(Blocks.GLASS.defaultBlockState()));
        ListTag blocks = new ListTag();
        for (int state : new int[] {0, 0, 1, 1, 1, 1}) {
            CompoundTag block = new CompoundTag();
            block.putInt("state", state);
            blocks.add(block);
        }
        CompoundTag plan = new CompoundTag();
        plan.put("palette", palette);
        plan.put("blocks", blocks);
        assertEquals(Map.of(ShipBill.Material.of(Blocks.SAND.asItem()), 2, ShipBill.Material.of(Blocks.STONE.asItem()), 1),
                ShipBill.of(world.server, plan));
    }
}
