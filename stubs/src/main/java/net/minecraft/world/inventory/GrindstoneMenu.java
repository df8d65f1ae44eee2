// Stand-in for Minecraft's GrindstoneMenu: the grindstone's two inputs slots and a result slot.
package net.minecraft.world.inventory;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.entity.player.Inventory;

public class GrindstoneMenu extends ItemCombinerMenu {
    public GrindstoneMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public GrindstoneMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.GRINDSTONE, containerId, inventory, access, 2, state -> state.is(Blocks.GRINDSTONE));
    }
}
