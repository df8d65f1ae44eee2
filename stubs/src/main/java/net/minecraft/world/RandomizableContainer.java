// Stand-in for Minecraft's RandomizableContainer: a container filled from a loot table when first opened.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public interface RandomizableContainer extends Container {
    @Nullable ResourceKey<LootTable> getLootTable();

    void setLootTable(@Nullable ResourceKey<LootTable> lootTable);

    long getLootTableSeed();

    void setLootTableSeed(long seed);

    @Nullable Level getLevel();

    BlockPos getBlockPos();

    default void setLootTable(@Nullable ResourceKey<LootTable> lootTable, long seed) {
        setLootTable(lootTable);
        setLootTableSeed(seed);
    }

    /** Rolls the loot table into the container once, then forgets the table. */
    default void unpackLootTable(@Nullable Player player) {
        ResourceKey<LootTable> key = getLootTable();
        // The player is ignored; Minecraft also adds the player's luck and the player as the
        // looting entity, and fires the loot-generated advancement trigger.
        if (key == null || !(getLevel() instanceof ServerLevel level)) return;
        LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
        setLootTable(null);
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(getBlockPos()))
                .create(LootContextParamSets.CHEST);
        table.fill(this, params, getLootTableSeed());
    }
}
