// Stand-in for Minecraft's VillagerData: a villager's profession and level.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/**
 * Holds no villager type, which Minecraft's also carries.
 */
public record VillagerData(Holder<VillagerProfession> profession, int level) {
    public VillagerData withProfession(Holder<VillagerProfession> profession) {
        return new VillagerData(profession, level);
    }

    public VillagerData withProfession(HolderLookup.Provider registries, ResourceKey<VillagerProfession> profession) {
        return withProfession(registries.lookupOrThrow(Registries.VILLAGER_PROFESSION).getOrThrow(profession));
    }
}
