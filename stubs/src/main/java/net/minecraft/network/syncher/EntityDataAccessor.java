// Stand-in for Minecraft's EntityDataAccessor: an id within an entity's synced data plus its serializer.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
