// Stand-in for Fabric's FabricEntityDataRegistry: names a mod's entity data serializers, each id once.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.resources.Identifier;

public final class FabricEntityDataRegistry {
    private static final Map<Identifier, EntityDataSerializer<?>> SERIALIZERS = new HashMap<>();

    private FabricEntityDataRegistry() {
    }

    /**
     * The serializer is only kept in a map here; Fabric also adds it to the game's serializers.
     */
    public static synchronized void register(Identifier id, EntityDataSerializer<?> serializer) {
        if (SERIALIZERS.putIfAbsent(id, serializer) != null) throw new IllegalArgumentException(id + " registered twice");
    }
}
