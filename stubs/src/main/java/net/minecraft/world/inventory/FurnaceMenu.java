// Stand-in for Minecraft's FurnaceMenu: the furnace's menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class FurnaceMenu extends AbstractFurnaceMenu {
    public FurnaceMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(3), new SimpleContainerData(4));
    }

    public FurnaceMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        // Passes no smelting recipe type, unlike Minecraft's FurnaceMenu.
        super(MenuType.FURNACE, containerId, inventory, container, data);
    }
}
