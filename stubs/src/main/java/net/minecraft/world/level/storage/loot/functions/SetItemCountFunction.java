// Stand-in for Minecraft's SetItemCountFunction: sets a stack's count to a rolled number.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public record SetItemCountFunction(NumberProvider value) implements LootItemFunction {
    /**
     * Minecraft also has setCount(value, add), adding the roll to the count; this stub only
     * replaces it.
     */
    public static LootItemFunction.Builder setCount(NumberProvider value) {
        return () -> new SetItemCountFunction(value);
    }

    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        stack.setCount(value.getInt(context));
        return stack;
    }
}
