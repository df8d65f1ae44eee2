// Stand-in for Minecraft's LootContextParam: a typed key for one value a loot roll may be given.
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParam<T>(String name) {
}
