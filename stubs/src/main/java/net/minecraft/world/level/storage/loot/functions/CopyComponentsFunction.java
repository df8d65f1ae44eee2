// Stand-in for Minecraft's CopyComponentsFunction: copies chosen components from the broken block entity onto the drop.
package net.minecraft.world.level.storage.loot.functions;

import java.util.List;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public record CopyComponentsFunction(List<DataComponentType<?>> include) implements LootItemFunction {
    /** Copies the included components of the block entity in the loot context, if there is one. */
    public static LootItemFunction.Builder copyComponentsFromBlockEntity(List<DataComponentType<?>> include) {
        return () -> new CopyComponentsFunction(List.copyOf(include));
    }

    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        BlockEntity entity = context.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (entity == null) return stack;
        DataComponentMap components = entity.collectComponents();
        for (DataComponentType<?> type : include) copy(type, components, stack);
        return stack;
    }

    private static <T> void copy(DataComponentType<T> type, DataComponentMap from, ItemStack to) {
        if (from.has(type)) to.set(type, from.get(type));
    }
}
