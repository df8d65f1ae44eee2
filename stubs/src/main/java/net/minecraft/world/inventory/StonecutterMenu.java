// Stand-in for Minecraft's StonecutterMenu: the stonecutter slots and a result slot.
package net.minecraft.world.inventory;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.entity.player.Inventory;

/**
 * Minecraft's version extends AbstractContainerMenu, not ItemCombinerMenu.
 */
public class StonecutterMenu extends ItemCombinerMenu {
    public StonecutterMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public StonecutterMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.STONECUTTER, containerId, inventory, access, 1, state -> state.is(Blocks.STONECUTTER));
    }
}
