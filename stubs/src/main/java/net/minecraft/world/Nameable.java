// Stand-in for Minecraft's Nameable: something with a name and maybe a custom one.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public interface Nameable {
    Component getName();

    default @Nullable Component getCustomName() {
        return null;
    }

    /** The custom name if there is one, else the plain name. */
    default Component getDisplayName() {
        Component custom = getCustomName();
        return custom != null ? custom : getName();
    }
}
