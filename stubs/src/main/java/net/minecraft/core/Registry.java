// Stand-in for Minecraft's Registry: values stored by Identifier/ResourceKey, with holders and tags.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    @Override
    ResourceKey<? extends Registry<T>> key();

    /** Adds a value under a key and returns its holder. */
    Holder.Reference<T> registerEntry(ResourceKey<T> key, T value);

    Identifier getKey(T value);
    T getValue(Identifier id);
    Set<Identifier> keySet();
    Stream<T> stream();

    /** The holder of a registered value, or a bare holder if it is not registered. */
    Holder<T> wrapAsHolder(T value);

    /** Whether the entry with this id is in the tag, as the tag files on the classpath say. */
    boolean isInTag(TagKey<T> tag, Identifier id);

    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    /** Every tag of this registry that a data file on the classpath defines. */
    Stream<TagKey<T>> listTagIds();

    default Optional<T> getOptional(Identifier id) { return Optional.ofNullable(getValue(id)); }
    default boolean containsKey(Identifier id) { return getValue(id) != null; }

    /** Values written as their registry id. */
    default Codec<T> byNameCodec() {
        return Identifier.CODEC.comapFlatMap(
            id -> containsKey(id) ? DataResult.success(getValue(id)) : DataResult.error(() -> "Unknown id in " + key().identifier() + ": " + id),
            this::getKey);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.registerEntry(key, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, Identifier.parse(id), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return registry.registerEntry(key, value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registerForHolder(registry, ResourceKey.create(registry.key(), id), value);
    }
}
