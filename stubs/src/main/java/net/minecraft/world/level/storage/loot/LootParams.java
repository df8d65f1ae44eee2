// Stand-in for Minecraft's LootParams: the level and the named values a loot roll is made with.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

import org.jspecify.annotations.Nullable;

/**
 * Unlike the game's, this stub holds no luck value.
 */
public final class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;

    private LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params) {
        this.level = level;
        this.params = params;
    }

    public ServerLevel getLevel() {
        return level;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getOptionalParameter(LootContextParam<T> param) {
        return (T) params.get(param);
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        public <T> Builder withOptionalParameter(LootContextParam<T> param, @Nullable T value) {
            if (value != null) params.put(param, value);
            return this;
        }

        /** The params, checked to hold every value the set requires. */
        public LootParams create(LootContextParamSet set) {
            // Only missing required params are caught, while the game also throws when a given
            // param lies outside the set's allowed ones.
            for (LootContextParam<?> needed : set.required()) {
                if (!params.containsKey(needed)) throw new IllegalArgumentException("Missing loot parameter " + needed.name());
            }
            return new LootParams(level, Map.copyOf(params));
        }
    }
}
