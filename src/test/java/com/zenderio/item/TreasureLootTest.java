/*
 * Job 11, treasure loot: as the game's and the mod's loot tables load, the mod's
 * LootTableEvents.MODIFY listeners add doubloons to the shipwreck and buried treasure tables and
 * a coffer of gold to the ghost-ship, shipwreck and tribute tables, and leave other tables alone.
 */
package com.zenderio.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderio.TestWorld;
import com.zenderio.mint.ModMint;
import com.zenderio.ship.GhostShips;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class TreasureLootTest {
    /**
     * Rolled 200 times each, shipwreck treasure gives doubloons and coffers, buried treasure
     * doubloons only, tribute and ghost-ship loot coffers full of doubloons, and a mod table
     * outside these (the storm hoard) no coffer.
     */
    @Test
    void modifyHookAddsDoubloonsAndCoffersToTreasureTablesOnly() {
        TestWorld world = new TestWorld();
        assertEquals(List.of(true, true), adds(world, BuiltInLootTables.SHIPWRECK_TREASURE));
        assertEquals(List.of(true, false), adds(world, BuiltInLootTables.BURIED_TREASURE));
        assertEquals(List.of(false, true), adds(world, zenderio("tribute/plains")));
        // These two hold doubloons of their own: only their coffers tell.
        assertTrue(adds(world, GhostShips.LOOT).get(1));
        assertFalse(adds(world, zenderio("chests/ghost_ship_storm_hoard")).get(1));
    }

    /** Whether 200 rolls of the table gave loose doubloons, and whether they gave coffers of gold. */
    static List<Boolean> adds(TestWorld world, ResourceKey<LootTable> key) {
        LootTable table = world.server.reloadableRegistries().getLootTable(key);
        LootParams params = new LootParams.Builder(world.level)
                .withParameter(LootContextParams.ORIGIN, Vec3.ZERO).create(LootContextParamSets.CHEST);
        Set<Item> seen = new HashSet<>();
        for (long seed = 1; seed <= 200; seed++) {
            for (ItemStack stack : table.getRandomItems(params, seed)) {
                seen.add(stack.getItem());
                if (!stack.is(ModMint.COFFER_ITEM)) continue;
                List<ItemStack> gold = stack.get(DataComponents.CONTAINER).nonEmptyItemCopyStream().toList();
                assertTrue(!gold.isEmpty() && gold.stream().allMatch(coin -> coin.is(ModItems.GOLD_DOUBLOON)), key + ": " + gold);
            }
        }
        return List.of(seen.contains(ModItems.GOLD_DOUBLOON), seen.contains(ModMint.COFFER_ITEM));
    }

    private static ResourceKey<LootTable> zenderio(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("zenderio", path));
    }
}
