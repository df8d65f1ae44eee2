// Stand-in for Minecraft's LootPoolSingletonContainer: an entry that makes one stack, changed by its functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolSingletonContainer extends LootPoolEntryContainer {
    private final int weight;
    private final List<LootItemFunction> functions;

    protected LootPoolSingletonContainer(int weight, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(conditions);
        this.weight = weight;
        this.functions = functions;
    }

    @Override
    public int getWeight() {
        // Weight is fixed in this stub, while Minecraft's entries add quality times the roll's
        // luck, floor it and clamp it at zero.
        return weight;
    }

    /** The stack before functions run, or EMPTY. */
    protected abstract ItemStack createBaseStack(LootContext context);

    @Override
    public void createItemStack(Consumer<ItemStack> output, LootContext context) {
        ItemStack stack = createBaseStack(context);
        for (LootItemFunction function : functions) stack = function.apply(stack, context);
        if (!stack.isEmpty()) output.accept(stack);
    }

    public abstract static class Builder<T extends Builder<T>> extends LootPoolEntryContainer.Builder<T> {
        protected final List<LootItemFunction> functions = new ArrayList<>();
        protected int weight = 1;

        public T apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return getThis();
        }

        public T setWeight(int weight) {
            this.weight = weight;
            return getThis();
        }
    }
}
