// Stand-in for Minecraft's SetContainerContents: rolls entries and puts what they make inside the stack.
package net.minecraft.world.level.storage.loot.functions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.ContainerComponentManipulator;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;

public record SetContainerContents(ContainerComponentManipulator<?> component, List<LootPoolEntryContainer> entries)
        implements LootItemFunction {
    public static Builder setContents(ContainerComponentManipulator<?> component) {
        return new Builder(component);
    }

    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        if (stack.isEmpty()) return stack;
        List<ItemStack> contents = new ArrayList<>();
        for (LootPoolEntryContainer entry : entries) {
            // Stacks go into contents just as the entries make them, while Minecraft splits any
            // stack larger than its item's maximum into several.
            if (entry.canRun(context)) entry.createItemStack(contents::add, context);
        }
        component.setContents(stack, contents);
        return stack;
    }

    public static class Builder implements LootItemFunction.Builder {
        private final ContainerComponentManipulator<?> component;
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();

        private Builder(ContainerComponentManipulator<?> component) {
            this.component = component;
        }

        public Builder withEntry(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        @Override
        public LootItemFunction build() {
            return new SetContainerContents(component, List.copyOf(entries));
        }
    }
}
