// Stand-in for Minecraft's VillagerProfession: a trade's name, job sites, wanted items, work sound and offers per level.
package net.minecraft.world.entity.npc.villager;

import com.google.common.collect.ImmutableSet;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Block;
import org.jspecify.annotations.Nullable;

public record VillagerProfession(Component name, Predicate<Holder<PoiType>> heldJobSite,
        Predicate<Holder<PoiType>> acquirableJobSite, ImmutableSet<Item> requestedItems,
        ImmutableSet<Block> secondaryPoi, @Nullable SoundEvent workSound,
        Int2ObjectMap<List<MerchantOffer>> trades) {
    public static final ResourceKey<VillagerProfession> NONE =
            ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.withDefaultNamespace("none"));

    static {
        // Only NONE is registered here, and with no trades; Minecraft's registry holds the working
        // professions as well.
        Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, NONE, new VillagerProfession(
                Component.translatable("entity.minecraft.villager"), poi -> false, poi -> false,
                ImmutableSet.of(), ImmutableSet.of(), null, Int2ObjectMaps.emptyMap()));
    }
}
