// Stand-in for Minecraft's Ingredient: the items one recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient implements Predicate<ItemStack> {
    private final List<Holder<Item>> items;

    private Ingredient(List<Holder<Item>> items) {
        this.items = items;
    }

    /**
     * An empty list or air is accepted here; the game's Ingredient throws for either when built
     * from direct items.
     */
    public static Ingredient of(Item... items) {
        return new Ingredient(Stream.of(items).map(Item::builtInRegistryHolder).toList());
    }

    /** Every item in the tag, as the registry has it now. */
    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(StreamSupport.stream(BuiltInRegistries.ITEM.getTagOrEmpty(tag).spliterator(), false).toList());
    }

    public Stream<Holder<Item>> items() {
        return items.stream();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean test(ItemStack stack) {
        return items.stream().anyMatch(holder -> stack.is(holder.value()));
    }
}
