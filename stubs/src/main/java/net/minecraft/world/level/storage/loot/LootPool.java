// Stand-in for Minecraft's LootPool: rolls a number of times, each time picking one entry by weight.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public final class LootPool {
    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;
    private final List<LootItemFunction> functions;
    private final NumberProvider rolls;

    private LootPool(List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions,
                     List<LootItemFunction> functions, NumberProvider rolls) {
        this.entries = entries;
        this.conditions = conditions;
        this.functions = functions;
        this.rolls = rolls;
    }

    public static Builder lootPool() {
        return new Builder();
    }

    /** If the pool's conditions pass, rolls it and hands out each stack made. */
    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        if (!conditions.stream().allMatch(condition -> condition.test(context))) return;
        Consumer<ItemStack> changed = stack -> {
            for (LootItemFunction function : functions) stack = function.apply(stack, context);
            if (!stack.isEmpty()) output.accept(stack);
        };
        // Bonus rolls scaled by luck, which the game adds to this count, do not exist in this
        // stub.
        int times = rolls.getInt(context);
        for (int roll = 0; roll < times; roll++) {
            List<LootPoolEntryContainer> open = entries.stream().filter(entry -> entry.canRun(context)).toList();
            // Weights ignore quality and luck here, while the game adjusts them by both.
            int total = open.stream().mapToInt(LootPoolEntryContainer::getWeight).sum();
            if (total <= 0) continue;
            // A draw is taken even when only one entry is open, where the game picks it without
            // drawing, so seeded results can differ.
            int pick = context.getRandom().nextInt(total);
            for (LootPoolEntryContainer entry : open) {
                pick -= entry.getWeight();
                if (pick < 0) {
                    entry.createItemStack(changed, context);
                    break;
                }
            }
        }
    }

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private final List<LootItemFunction> functions = new ArrayList<>();
        private NumberProvider rolls = NumberProvider.exactly(1.0F);

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(List.copyOf(entries), List.copyOf(conditions), List.copyOf(functions), rolls);
        }
    }
}
