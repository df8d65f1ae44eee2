// Stand-in for Minecraft's RecipeManager: the server's recipes by key, read from data JSON, looked up by type and input.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class RecipeManager {
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    public Collection<RecipeHolder<?>> getRecipes() {
        return Collections.unmodifiableCollection(recipes.values());
    }

    public void add(RecipeHolder<?> recipe) {
        recipes.put(recipe.id(), recipe);
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(recipes.get(key));
    }

    /** The first recipe of the type that matches the input. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : recipes.values()) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }

    /**
     * Reads one recipe JSON (as under data/NS/recipe): shaped, shapeless, smelting, blasting and
     * smoking; null for any other type.
     */
    public static @Nullable RecipeHolder<?> fromJson(Identifier id, JsonObject json) {
        ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, id);
        String type = json.get("type").getAsString();
        Recipe<?> recipe = switch (type) {
            case "minecraft:crafting_shaped" -> shaped(json);
            case "minecraft:crafting_shapeless" -> {
                List<Ingredient> ingredients = new ArrayList<>();
                json.getAsJsonArray("ingredients").forEach(ingredient -> ingredients.add(ingredient(ingredient)));
                yield new ShapelessRecipe(List.copyOf(ingredients), result(json.get("result")));
            }
            case "minecraft:smelting", "minecraft:blasting", "minecraft:smoking" -> new AbstractCookingRecipe(
                    type.endsWith("smelting") ? RecipeType.SMELTING : type.endsWith("blasting") ? RecipeType.BLASTING : RecipeType.SMOKING,
                    ingredient(json.get("ingredient")), result(json.get("result")),
                    json.has("experience") ? json.get("experience").getAsFloat() : 0.0F,
                    json.has("cookingtime") ? json.get("cookingtime").getAsInt() : type.endsWith("smelting") ? 200 : 100);
            default -> null;
        };
        return recipe == null ? null : new RecipeHolder<>(key, recipe);
    }

    private static ShapedRecipe shaped(JsonObject json) {
        List<String> pattern = new ArrayList<>();
        json.getAsJsonArray("pattern").forEach(row -> pattern.add(row.getAsString()));
        JsonObject keys = json.getAsJsonObject("key");
        int width = pattern.stream().mapToInt(String::length).max().orElse(0);
        List<Optional<Ingredient>> ingredients = new ArrayList<>();
        for (String row : pattern) {
            for (int column = 0; column < width; column++) {
                char symbol = column < row.length() ? row.charAt(column) : ' ';
                ingredients.add(symbol == ' ' ? Optional.empty() : Optional.of(ingredient(keys.get(String.valueOf(symbol)))));
            }
        }
        return new ShapedRecipe(width, pattern.size(), List.copyOf(ingredients), result(json.get("result")));
    }

    /** An item id, "#tag", or a list of item ids. */
    private static Ingredient ingredient(JsonElement json) {
        if (json.isJsonArray()) {
            List<Item> items = new ArrayList<>();
            json.getAsJsonArray().forEach(item -> items.add(item(item.getAsString())));
            return Ingredient.of(items.toArray(Item[]::new));
        }
        // Also takes {"item": id} and {"tag": id} objects, which the game's ingredient codec does
        // not accept.
        String name = json.isJsonObject() ? json.getAsJsonObject().get(json.getAsJsonObject().has("tag") ? "tag" : "item").getAsString()
                : json.getAsString();
        if (json.isJsonObject() && json.getAsJsonObject().has("tag")) name = "#" + name;
        return name.startsWith("#")
                ? Ingredient.of(TagKey.create(Registries.ITEM, Identifier.parse(name.substring(1))))
                : Ingredient.of(item(name));
    }

    /**
     * Reads only id and count; any result components, which the game's codec applies, are ignored
     * here.
     */
    private static ItemStack result(JsonElement json) {
        if (json.isJsonPrimitive()) return new ItemStack(item(json.getAsString()));
        JsonObject object = json.getAsJsonObject();
        return new ItemStack(item(object.get("id").getAsString()), object.has("count") ? object.get("count").getAsInt() : 1);
    }

    /**
     * An unknown item id gives air here, where the game's recipe loading rejects the recipe.
     */
    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getOptional(Identifier.parse(id)).orElse(Items.AIR);
    }
}
