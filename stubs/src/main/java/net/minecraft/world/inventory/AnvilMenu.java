// Stand-in for Minecraft's AnvilMenu: the anvil's item and material slots and a result slot.
package net.minecraft.world.inventory;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Inventory;

public class AnvilMenu extends ItemCombinerMenu {
    public AnvilMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId, inventory, access, 2, state -> state.is(BlockTags.ANVIL));
    }
}
