// Stand-in for Minecraft's EntityType: a factory with a size, built by its Builder.
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import org.jspecify.annotations.Nullable;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final String descriptionId;
    private final Optional<ResourceKey<LootTable>> lootTable;

    private EntityType(Builder<T> builder, ResourceKey<EntityType<?>> key) {
        this.factory = builder.factory;
        this.width = builder.width;
        this.height = builder.height;
        this.descriptionId = key.identifier().toLanguageKey("entity");
        this.lootTable = builder.hasLootTable
                ? Optional.of(ResourceKey.create(Registries.LOOT_TABLE, key.identifier().withPrefix("entities/")))
                : Optional.empty();
    }

    /** A new entity of this type, not yet added to the level. */
    public @Nullable T create(Level level, EntitySpawnReason reason) {
        return factory.create(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Component getDescription() {
        return Component.translatable(descriptionId);
    }

    public Optional<ResourceKey<LootTable>> getDefaultLootTable() {
        return lootTable;
    }

    @Override
    public String toString() {
        return descriptionId;
    }

    /**
     * Makes a new entity of a type in a level. The type is taken raw so that {@code Builder.of(Boat::new, ..)}
     * still infers T from what the constructor makes when the class has several constructors.
     */
    @FunctionalInterface
    @SuppressWarnings("rawtypes")
    public interface EntityFactory<T extends Entity> {
        @Nullable T create(EntityType type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;
        private boolean hasLootTable = true;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * The category is dropped in this stub, unlike Minecraft, where the type keeps it for
         * spawning rules.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * fireImmune, noSummon, noSave, clientTrackingRange and updateInterval record nothing in
         * this stub, unlike Minecraft, where they set the type's fire immunity, summoning, saving
         * and tracking.
         */
        public Builder<T> fireImmune() {
            return this;
        }

        public Builder<T> noSummon() {
            return this;
        }

        public Builder<T> noSave() {
            return this;
        }

        public Builder<T> noLootTable() {
            this.hasLootTable = false;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(this, key);
        }
    }
}
