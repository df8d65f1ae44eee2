// Stand-in for Minecraft's LootTable: pools rolled together into stacks; read from data JSON or built in code.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.functions.CopyComponentsFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemBlockStatePropertyCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public final class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<LootPool> pools;

    private LootTable(List<LootPool> pools) {
        this.pools = pools;
    }

    /** Whether the table has no pools, so it never gives anything. */
    public boolean isEmpty() {
        return pools.isEmpty();
    }

    public static Builder lootTable() {
        return new Builder();
    }

    /** Rolls every pool, splitting stacks bigger than their item allows. */
    public void getRandomItems(LootParams params, RandomSource random, Consumer<ItemStack> output) {
        LootContext context = new LootContext(params, random);
        Consumer<ItemStack> split = stack -> {
            while (stack.getCount() > stack.getMaxStackSize()) output.accept(stack.split(stack.getMaxStackSize()));
            output.accept(stack);
        };
        for (LootPool pool : pools) pool.addRandomItems(split, context);
    }

    public List<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        List<ItemStack> items = new ArrayList<>();
        getRandomItems(params, random, items::add);
        return items;
    }

    public List<ItemStack> getRandomItems(LootParams params, long seed) {
        return getRandomItems(params, RandomSource.create(seed));
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(params, params.getLevel().getRandom());
    }

    /** Rolls the table with the seed and puts each stack into a random empty slot. */
    public void fill(Container container, LootParams params, long seed) {
        RandomSource random = seed == 0L ? params.getLevel().getRandom() : RandomSource.create(seed);
        List<Integer> empty = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (container.getItem(slot).isEmpty()) empty.add(slot);
        }
        for (int i = empty.size() - 1; i > 0; i--) Collections.swap(empty, i, random.nextInt(i + 1));
        // Stacks are placed in roll order with no further split, while the game also splits stacks
        // across spare empty slots and shuffles them first.
        for (ItemStack stack : getRandomItems(params, random)) {
            if (empty.isEmpty()) break;
            container.setItem(empty.removeLast(), stack);
        }
    }

    /**
     * A builder holding the pools of a loot table JSON (as found under data/NS/loot_table): item and
     * empty entries with weights, set_count and copy_components functions, random_chance and
     * block_state_property conditions.
     */
    public static Builder parse(JsonObject json) {
        Builder table = lootTable();
        if (!json.has("pools")) return table;
        for (JsonElement poolJson : json.getAsJsonArray("pools")) {
            JsonObject pool = poolJson.getAsJsonObject();
            LootPool.Builder builder = LootPool.lootPool().setRolls(number(pool.get("rolls")));
            if (pool.has("entries")) {
                for (JsonElement entry : pool.getAsJsonArray("entries")) builder.add(entry(entry.getAsJsonObject()));
            }
            conditions(pool, builder::when);
            table.withPool(builder);
        }
        return table;
    }

    private static LootPoolSingletonContainer.Builder<?> entry(JsonObject json) {
        String type = json.has("type") ? json.get("type").getAsString() : "minecraft:empty";
        // Types other than item, such as tag, loot_table and alternatives, become empty entries
        // here, though the game loads them, and an unknown item name gives air rather than failing
        // as in the game.
        LootPoolSingletonContainer.Builder<?> entry = type.equals("minecraft:item")
                ? LootItem.lootTableItem(BuiltInRegistries.ITEM.getOptional(Identifier.parse(json.get("name").getAsString()))
                        .orElse(Items.AIR))
                : EmptyLootItem.emptyItem();
        if (json.has("weight")) entry.setWeight(json.get("weight").getAsInt());
        if (json.has("functions")) {
            for (JsonElement function : json.getAsJsonArray("functions")) {
                JsonObject object = function.getAsJsonObject();
                String kind = object.get("function").getAsString();
                // Other functions and any function conditions are skipped here, while the game
                // applies them.
                if (kind.equals("minecraft:set_count")) {
                    entry.apply(SetItemCountFunction.setCount(number(object.get("count"))));
                } else if (kind.equals("minecraft:copy_components") && object.has("include")) {
                    List<DataComponentType<?>> include = new ArrayList<>();
                    object.getAsJsonArray("include").forEach(id -> include.add(
                            BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(id.getAsString()))));
                    include.removeIf(Objects::isNull);
                    entry.apply(CopyComponentsFunction.copyComponentsFromBlockEntity(include));
                }
            }
        }
        conditions(json, entry::when);
        return entry;
    }

    /** Reads random_chance and block_state_property conditions; others are taken as passing. */
    private static void conditions(JsonObject json, Consumer<LootItemCondition.Builder> when) {
        if (!json.has("conditions")) return;
        for (JsonElement condition : json.getAsJsonArray("conditions")) {
            JsonObject object = condition.getAsJsonObject();
            String kind = object.get("condition").getAsString();
            // Skipped kinds such as match_tool never block a drop here, as the game's would.
            if (kind.equals("minecraft:random_chance")) {
                when.accept(LootItemRandomChanceCondition.randomChance(object.get("chance").getAsFloat()));
            } else if (kind.equals("minecraft:block_state_property")) {
                Map<String, String> properties = new LinkedHashMap<>();
                if (object.has("properties")) {
                    // Range values given as {min, max} objects make getAsString throw here, while
                    // the game accepts them.
                    object.getAsJsonObject("properties").entrySet()
                            .forEach(entry -> properties.put(entry.getKey(), entry.getValue().getAsString()));
                }
                Identifier block = Identifier.parse(object.get("block").getAsString());
                when.accept(() -> new LootItemBlockStatePropertyCondition(block, Map.copyOf(properties)));
            }
        }
    }

    /** A constant, or a uniform range given as {min, max}. */
    private static NumberProvider number(JsonElement json) {
        if (json == null) return NumberProvider.exactly(1.0F);
        if (json.isJsonPrimitive()) return NumberProvider.exactly(json.getAsFloat());
        JsonObject object = json.getAsJsonObject();
        if (object.has("value")) return NumberProvider.exactly(object.get("value").getAsFloat());
        // Any object without value is read as uniform, so binomial and other provider kinds fail
        // here, unlike in the game.
        return NumberProvider.between((int) Math.floor(object.get("min").getAsFloat()), (int) Math.floor(object.get("max").getAsFloat()));
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public LootTable build() {
            return new LootTable(List.copyOf(pools));
        }
    }
}
