// Stand-in for Minecraft's EnvironmentAttributeReader: gives an environment attribute's value at a position.
package net.minecraft.world.attribute;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface EnvironmentAttributeReader {
    /** A reader for a world with no overrides: every attribute has its default everywhere. */
    EnvironmentAttributeReader DEFAULTS = new EnvironmentAttributeReader() {
        @Override
        public <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos) {
            return attribute.defaultValue();
        }
    };

    /** The reader for a level; the stand-in's levels override nothing, so it gives the defaults. */
    static EnvironmentAttributeReader forLevel(Level level) {
        return DEFAULTS;
    }

    <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos);
}
