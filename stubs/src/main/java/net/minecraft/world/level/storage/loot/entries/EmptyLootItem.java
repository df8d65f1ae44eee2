// Stand-in for Minecraft's EmptyLootItem: a loot entry that makes nothing, weighting the others down.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public class EmptyLootItem extends LootPoolSingletonContainer {
    private EmptyLootItem(int weight) {
        super(weight, List.of(), List.of());
    }

    public static Builder emptyItem() {
        return new Builder();
    }

    @Override
    protected ItemStack createBaseStack(LootContext context) {
        return ItemStack.EMPTY;
    }

    public static class Builder extends LootPoolSingletonContainer.Builder<Builder> {
        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public LootPoolEntryContainer build() {
            // The builder's conditions and functions are dropped here, since only the weight is
            // passed on, while Minecraft's EmptyLootItem keeps both.
            return new EmptyLootItem(weight);
        }
    }
}
