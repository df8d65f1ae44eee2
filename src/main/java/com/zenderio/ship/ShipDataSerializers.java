/*
 * Defines the network serializers for a ship's optional structure and its list of mooring lines. A
 * static initializer registers both with Fabric under mod ids. Calling init once at startup
 * triggers that registration before any entity data uses them.
 */
package com.zenderio.ship;

import com.zenderio.Yarr;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityDataRegistry;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.syncher.EntityDataSerializer;

/** Entity data serializers carrying pirate ship state across the network. */
public final class ShipDataSerializers {
    /**
     * The Optional wrapper lets an absent structure be synced as an empty value.
     */
    public static final EntityDataSerializer<Optional<ShipStructure>> STRUCTURE =
            EntityDataSerializer.forValueType(
                    ByteBufCodecs.optional(ShipStructure.STREAM_CODEC));

    public static final EntityDataSerializer<List<ShipMoorings.Line>> MOORINGS =
            EntityDataSerializer.forValueType(ShipMoorings.Line.LIST_STREAM_CODEC);

    static {
        FabricEntityDataRegistry.register(Yarr.id("ship_structure"), STRUCTURE);
        FabricEntityDataRegistry.register(Yarr.id("ship_moorings"), MOORINGS);
    }

    private ShipDataSerializers() {}

    /// Forces static initialization, which registers the serializers.
    public static void init() {}
}
