// Stand-in for Minecraft's ContainerComponentManipulators: the container components loot can fill.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.component.ItemContainerContents;

public final class ContainerComponentManipulators {
    /** Fills a block item's container component, as a shulker box carries it. */
    public static final ContainerComponentManipulator<ItemContainerContents> CONTAINER =
            (stack, contents) -> stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(contents));

    private ContainerComponentManipulators() {
    }
}
