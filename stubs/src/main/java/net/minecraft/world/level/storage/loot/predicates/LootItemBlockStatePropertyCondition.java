// Stand-in for Minecraft's LootItemBlockStatePropertyCondition: passes when the rolled block state is a given block with given property values.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/** For example block minecraft:red_bed with {part: head} passes only for the bed's head half. */
public record LootItemBlockStatePropertyCondition(Identifier block, Map<String, String> properties) implements LootItemCondition {
    @Override
    public boolean test(LootContext context) {
        BlockState state = context.getOptionalParameter(LootContextParams.BLOCK_STATE);
        if (state == null || !BuiltInRegistries.BLOCK.getKey(state.getBlock()).equals(block)) return false;
        for (Map.Entry<String, String> wanted : properties.entrySet()) {
            Property<?> property = state.getProperties().stream()
                    .filter(candidate -> candidate.getName().equals(wanted.getKey())).findFirst().orElse(null);
            if (property == null || !valueName(state, property).equals(wanted.getValue())) return false;
        }
        return true;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }
}
