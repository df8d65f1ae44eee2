/*
 * Works out the raw-material bill for a saved plan. It reads the plan's block palette, counts one
 * item per placed block, then expands each item through shaped and shapeless crafting recipes down
 * to raw materials, dividing by how many each recipe makes. A Costing built once per call indexes
 * the server's recipes by result item and caches finished costs. A shared "making" set stops
 * recipe cycles during the recursive walk. Amounts stay fractional as doubles until the end, where
 * they are rounded up and ordered largest first.
 */
package com.zenderio.ship;

import com.zenderio.Yarr;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.StreamSupport;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;

import org.jspecify.annotations.Nullable;

/**
 * The raw materials a plan costs, worked out from the plan's blocks by following shaped and
 * shapeless crafting recipes back to raw materials.
 */
public final class ShipBill {

    /**
     * Items in this tag are never expanded through recipes; costing stops at them and they appear
     * in the bill as themselves.
     */
    public static final TagKey<Item> RAW = TagKey.create(Registries.ITEM, Yarr.id("raw_materials"));

    /**
     * Costing an item reached at a depth above 8 stops, so that item counts as one of itself.
     */
    private static final int MAX_DEPTH = 8;

    /**
     * A material in the bill: one item, or any item of a tag.
     */
    public record Material(@Nullable Item item, @Nullable TagKey<Item> anyOf) {
        public static Material of(Item item) { return new Material(item, null); }
        public static Material anyOf(TagKey<Item> tag) { return new Material(null, tag); }

        public boolean accepts(ItemStack stack) {
            return item != null ? stack.is(item) : stack.is(anyOf);
        }

        /** An item standing for this material, or a barrier when the tag is empty. */
        public Item example() {
            if (item != null) return item;
            // Takes the tag's first entry in registry iteration order, so a tag is always
            // represented by the same item.
            return BuiltInRegistries.ITEM.getTagOrEmpty(anyOf).iterator().hasNext()
                    ? BuiltInRegistries.ITEM.getTagOrEmpty(anyOf).iterator().next().value()
                    : Items.BARRIER;
        }

        public Component name() {
            if (item != null) return new ItemStack(item).getHoverName();
            // Falls back on the tag's path, title-cased, where the tag has no translation.
            var path = anyOf.location().getPath();
            var words = new StringBuilder();
            // Only the part after the last slash is used, and empty words from doubled underscores
            // are skipped; for example "stone_tool_materials" becomes "Stone Tool Materials".
            for (var word : path.substring(path.lastIndexOf('/') + 1).split("_")) {
                if (word.isEmpty()) continue;
                words.append(words.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0)))
                        .append(word.substring(1));
            }
            // The component key a tag uses for its own name.
            var kind = Component.translatableWithFallback(
                    "tag.item." + anyOf.location().getNamespace() + "." + path.replace('/', '.'),
                    words.toString());
            return Component.translatable("zenderio.bill.any", kind);
        }
    }

    private ShipBill() {}

    /** The bill a plan works out to, largest amounts first, each rounded up. */
    public static Map<Material, Integer> of(MinecraftServer server, CompoundTag plan) {
        // The palette that the blocks' "state" indices point into.
        List<BlockState> palette = new ArrayList<>();
        var blocks = server.registryAccess().lookupOrThrow(Registries.BLOCK);
        // Each palette entry is cast to a compound, so a non-compound entry throws here.
        for (var entry : plan.getListOrEmpty("palette")) {
            palette.add(NbtUtils.readBlockState(blocks, (CompoundTag) entry));
        }

        Map<Item, Integer> items = new HashMap<>();
        for (var entry : plan.getListOrEmpty("blocks")) {
            var block = (CompoundTag) entry;
            // A block with no "state" reads as -1 and, like any index outside the palette, is
            // skipped rather than failing.
            int index = block.getIntOr("state", -1);
            if (index >= 0 && index < palette.size()) countItem(palette.get(index), items);
        }

        var costing = new Costing(server);
        Map<Material, Double> raw = new HashMap<>();
        // Each distinct item is costed once per unit, with a fresh cycle set, and then scaled by
        // how many blocks used it.
        items.forEach((item, count) -> costing.cost(Material.of(item), 0, new HashSet<>())
                .forEach((material, each) -> raw.merge(material, each * count, Double::sum)));

        Map<Material, Integer> bill = new LinkedHashMap<>();
        raw.entrySet().stream().sorted(Map.Entry.<Material, Double>comparingByValue(Comparator.reverseOrder()))
                .forEach(entry -> bill.put(entry.getKey(), (int) Math.ceil(entry.getValue() - 1.0e-6)));
        return bill;
    }

    /**
     * Counts the item a block state stands for, skipping air, the upper half of double blocks and
     * the head of beds; a double slab counts as two.
     */
    private static void countItem(BlockState state, Map<Item, Integer> items) {
        var item = state.getBlock().asItem();
        // Blocks with no item form, and air states, cost nothing.
        if (item == Items.AIR || state.isAir()) return;
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) return;
        if (state.hasProperty(BlockStateProperties.BED_PART)
                && state.getValue(BlockStateProperties.BED_PART) == BedPart.HEAD) return;
        // Top and bottom slabs count 1 each, while a double slab state counts 2 because it stands
        // for two placed slabs.
        int count = state.hasProperty(BlockStateProperties.SLAB_TYPE)
                && state.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE ? 2 : 1;
        items.merge(item, count, Integer::sum);
    }

    /**
     * Works out what an item is made of by walking its shaped and shapeless recipes back to raw
     * materials. Items tagged {@link #RAW}, or with no usable recipe, count as themselves.
     */
    private static final class Costing {

        /**
         * Maps each result item to the recipes that make it, in the order set by the constructor's
         * sort.
         */
        private final Map<Item, List<RecipeHolder<?>>> recipes = new HashMap<>();
        /**
         * Memoises successful costs, keyed by material with the depth and recipe chain it was
         * worked out under, since a cost cut short deep down or by an ancestor on the chain is not
         * its cost from the top. A material with no usable recipe is not stored, so it is worked
         * out again each time it is asked for.
         */
        private final Map<List<Object>, Map<Material, Double>> known = new HashMap<>();

        Costing(MinecraftServer server) {
            for (var holder : server.getRecipeManager().getRecipes()) {
                if (!(holder.value() instanceof ShapedRecipe) && !(holder.value() instanceof ShapelessRecipe)) continue;
                var result = result(holder);
                // Recipes whose result cannot be read come back empty and are left out of the
                // index.
                if (!result.isEmpty()) recipes.computeIfAbsent(result.getItem(), item -> new ArrayList<>()).add(holder);
            }
            // Recipes whose id path matches the item's own name are tried first.
            recipes.forEach((item, list) -> list.sort(Comparator.comparing(holder ->
                    !holder.id().identifier().getPath().equals(BuiltInRegistries.ITEM.getKey(item).getPath()))));
        }

        Map<Material, Double> cost(Material material, int depth, Set<Item> making) {
            var key = List.of(material, depth, Set.copyOf(making));
            var cached = known.get(key);
            if (cached != null) return cached;
            var cost = workOut(material, depth, making);
            if (cost != null) known.put(key, cost);
            // A material that could not be broken down costs exactly one of itself.
            return cost != null ? cost : Map.of(material, 1.0);
        }

        private @Nullable Map<Material, Double> workOut(Material material, int depth, Set<Item> making) {
            if (material.anyOf() != null) {
                // An empty tag, or one whose first item is raw, stays in the bill as the tag
                // itself.
                if (material.example() == Items.BARRIER || material.example().builtInRegistryHolder().is(RAW)) return null;
                // A tag is costed through its first item, with logs widened back to any log.
                var cost = new HashMap<Material, Double>();
                cost(Material.of(material.example()), depth + 1, making)
                        .forEach((raw, each) -> cost.merge(anyWood(raw), each, Double::sum));
                return cost;
            }

            var item = material.item();
            // These three cases, too deep, tagged raw or already on the current recipe chain,
            // leave the item as its own raw material.
            if (depth > MAX_DEPTH || item.builtInRegistryHolder().is(RAW) || making.contains(item)) return null;
            // The finally block removes the item again, so the set only ever holds the chain
            // currently being expanded, even on an early return or an exception.
            making.add(item);
            try {
                for (var holder : recipes.getOrDefault(item, List.of())) {
                    var ingredients = ingredients(holder);
                    // Each ingredient's cost is divided by the result count. For example, if
                    // planks cost 0.25 log and two planks make four sticks, one stick costs 2 ×
                    // 0.25 / 4 = 0.125 log.
                    int made = result(holder).getCount();
                    if (ingredients.isEmpty() || made <= 0) continue;
                    var cost = new HashMap<Material, Double>();
                    boolean loops = false;
                    for (var ingredient : ingredients) {
                        var part = material(ingredient);
                        if (part == null || (part.item() != null && making.contains(part.item()))) {
                            // An empty ingredient, or one already being worked out, rules the
                            // recipe out.
                            loops = true;
                            break;
                        }
                        cost(part, depth + 1, making).forEach((raw, each) ->
                                cost.merge(plainLog(raw), each / made, Double::sum));
                    }
                    // The first recipe that works is taken as is; later recipes are not compared
                    // for a lower cost.
                    if (!loops) return cost;
                }
                return null;
            } finally {
                making.remove(item);
            }
        }

        /**
         * Widens a log, or a non-empty tag made only of logs, to any log.
         */
        private static Material anyWood(Material raw) {
            // An empty tag never counts as logs, because the check requires at least one entry
            // before testing that all of them are logs.
            boolean logs = raw.item() != null
                    ? raw.item().builtInRegistryHolder().is(ItemTags.LOGS)
                    : BuiltInRegistries.ITEM.getTagOrEmpty(raw.anyOf()).iterator().hasNext()
                            && StreamSupport.stream(BuiltInRegistries.ITEM.getTagOrEmpty(raw.anyOf())
                                            .spliterator(), false)
                                    .allMatch(holder -> holder.is(ItemTags.LOGS));
            return logs ? Material.anyOf(ItemTags.LOGS) : raw;
        }

        private static Material plainLog(Material raw) {
            // Only tags whose path ends in "_logs" can narrow, and the general log tag is left
            // alone.
            if (raw.anyOf() == null || raw.anyOf().equals(ItemTags.LOGS)) return raw;
            var path = raw.anyOf().location().getPath();
            // For example, the tag path "oak_logs" drops its final letter to become the item
            // "oak_log", which is used only if that item is actually in the tag.
            if (!path.endsWith("_logs")) return raw;
            // A "*_logs" tag narrows to the log of the same name, if that log is in the tag.
            return BuiltInRegistries.ITEM.getOptional(Identifier.fromNamespaceAndPath(
                            raw.anyOf().location().getNamespace(), path.substring(0, path.length() - 1)))
                    .filter(item -> item.builtInRegistryHolder().is(raw.anyOf()))
                    .map(Material::of)
                    .orElse(raw);
        }

        /** The result of a shaped or shapeless recipe, or an empty stack. */
        private static ItemStack result(RecipeHolder<?> holder) {
            try {
                // Assembling with an empty input is used only to read the result stack and its
                // count.
                return holder.value() instanceof ShapedRecipe shaped ? shaped.assemble(CraftingInput.EMPTY)
                        : holder.value() instanceof ShapelessRecipe shapeless ? shapeless.assemble(CraftingInput.EMPTY)
                        : ItemStack.EMPTY;
            } catch (RuntimeException ignored) {
                // A recipe that cannot be assembled from an empty input
                return ItemStack.EMPTY;
            }
        }

        private static List<Ingredient> ingredients(RecipeHolder<?> holder) {
            if (holder.value() instanceof ShapedRecipe shaped) {
                // Empty grid slots are dropped, so each remaining entry is one item consumed per
                // craft.
                return shaped.getIngredients().stream().flatMap(Optional::stream).toList();
            }
            return holder.value() instanceof ShapelessRecipe shapeless
                    ? shapeless.placementInfo().ingredients()
                    : List.of();
        }

        private static @Nullable Material material(Ingredient ingredient) {
            var items = ingredient.items().toList();
            if (items.isEmpty()) return null;
            // A single-item ingredient is always that item.
            if (items.size() == 1) return Material.of(items.getFirst().value());

            // An ingredient is asked for as a tag only when one of its first item's tags holds
            // exactly the items it accepts.
            Set<Item> accepted = new HashSet<>();
            items.forEach(holder -> accepted.add(holder.value()));
            // The first item's tags are tested in stream order, and the first whose members equal
            // the accepted set wins. For example, an ingredient taking every plank matches the
            // plank tag only if that tag holds exactly those items; otherwise the ingredient is
            // costed as its first item.
            return items.getFirst().tags()
                    .filter(tag -> {
                        Set<Item> inTag = new HashSet<>();
                        BuiltInRegistries.ITEM.getTagOrEmpty(tag).forEach(holder -> inTag.add(holder.value()));
                        return inTag.equals(accepted);
                    })
                    .findFirst()
                    .map(Material::anyOf)
                    .orElse(Material.of(items.getFirst().value()));
        }
    }
}
