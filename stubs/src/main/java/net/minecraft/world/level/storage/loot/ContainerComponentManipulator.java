// Stand-in for Minecraft's ContainerComponentManipulator: writes a list of stacks into a container component.
package net.minecraft.world.level.storage.loot;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public interface ContainerComponentManipulator<T> {
    /** Puts the stacks into the stack's container component. */
    void setContents(ItemStack stack, List<ItemStack> contents);
}
