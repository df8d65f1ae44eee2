// Stand-in for Minecraft's BlastFurnaceMenu: the blast furnace's menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class BlastFurnaceMenu extends AbstractFurnaceMenu {
    public BlastFurnaceMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(3), new SimpleContainerData(4));
    }

    public BlastFurnaceMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        // Unlike Minecraft's, passes no blasting recipe type; acts like FurnaceMenu.
        super(MenuType.BLAST_FURNACE, containerId, inventory, container, data);
    }
}
