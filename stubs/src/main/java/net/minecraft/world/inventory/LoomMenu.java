// Stand-in for Minecraft's LoomMenu: the loom's banner, dye and pattern slots and a result slot.
package net.minecraft.world.inventory;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.entity.player.Inventory;

public class LoomMenu extends ItemCombinerMenu {
    public LoomMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public LoomMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.LOOM, containerId, inventory, access, 3, state -> state.is(Blocks.LOOM));
    }
}
