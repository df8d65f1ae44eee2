// Stand-in for Minecraft's RegistryAccess: the built-in registries plus the world's own, by key.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    @Override
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.identifier()));
    }

    /**
     * An access that gives the built-in registries, and for any other key (biomes, structures,
     * damage types, loot tables) a registry of its own, empty until something registers into it.
     */
    static RegistryAccess create() {
        Map<ResourceKey<?>, Registry<?>> own = new ConcurrentHashMap<>();
        return new RegistryAccess() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> builtIn = BuiltInRegistries.REGISTRY.getValue(key.identifier());
                if (builtIn != null) return Optional.of((Registry<E>) builtIn);
                return Optional.of((Registry<E>) own.computeIfAbsent(key, k -> new MappedRegistry((ResourceKey) k)));
            }
        };
    }
}
