// Stand-in for Minecraft's ReloadableServerRegistries: loot tables read from the data packs, passed through Fabric's MODIFY event once.
package net.minecraft.server;

import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Loot tables are read lazily, on the first getLootTable call for a key, and then cached in the
 * Holder, where Minecraft builds them all at data reload. So the MODIFY listeners run once per
 * key, at its first lookup, and the source passed to them is never REPLACED.
 */
public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    public static class Holder {
        private final ResourceManager resources;
        private final HolderLookup.Provider registries;
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        public Holder(ResourceManager resources, HolderLookup.Provider registries) {
            this.resources = resources;
            this.registries = registries;
        }

        /** The table at data/NS/loot_table/PATH.json, after the MODIFY listeners; LootTable.EMPTY when there is no such file. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.computeIfAbsent(key, this::load);
        }

        private LootTable load(ResourceKey<LootTable> key) {
            Identifier id = key.identifier();
            Identifier file = Identifier.fromNamespaceAndPath(id.getNamespace(), "loot_table/" + id.getPath() + ".json");
            var found = resources.getResource(file);
            if (found.isEmpty()) return LootTable.EMPTY;
            Resource resource = found.get();
            LootTable.Builder builder;
            try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                builder = LootTable.parse(JsonParser.parseReader(reader).getAsJsonObject());
            } catch (Exception e) {
                throw new IllegalStateException("Bad loot table " + file, e);
            }
            String pack = resource.sourcePackId();
            LootTableSource source = pack.equals("vanilla") ? LootTableSource.VANILLA
                    : pack.startsWith("file/") ? LootTableSource.DATA_PACK : LootTableSource.MOD;
            LootTableEvents.MODIFY.invoker().modifyLootTable(key, builder, source, registries);
            return builder.build();
        }
    }
}
