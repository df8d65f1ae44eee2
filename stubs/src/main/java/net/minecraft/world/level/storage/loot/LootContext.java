// Stand-in for Minecraft's LootContext: one loot roll's params and random source.
package net.minecraft.world.level.storage.loot;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

import org.jspecify.annotations.Nullable;

/**
 * Unlike the game's, this stub carries no luck and gives no access to the level.
 */
public final class LootContext {
    private final LootParams params;
    private final RandomSource random;

    public LootContext(LootParams params, RandomSource random) {
        this.params = params;
        this.random = random;
    }

    public RandomSource getRandom() {
        return random;
    }

    public <T> @Nullable T getOptionalParameter(LootContextParam<T> param) {
        return params.getOptionalParameter(param);
    }
}
