// Stand-in for Minecraft's CartographyTableMenu: the cartography table's map and paper slots and a result slot.
package net.minecraft.world.inventory;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.entity.player.Inventory;

public class CartographyTableMenu extends ItemCombinerMenu {
    public CartographyTableMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public CartographyTableMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.CARTOGRAPHY_TABLE, containerId, inventory, access, 2, state -> state.is(Blocks.CARTOGRAPHY_TABLE));
    }
}
