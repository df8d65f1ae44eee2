/*
 * The coffer's menu: a chest menu of one row. ChestMenu already lays its rows out where the
 * screen draws them (the row at y 18, the inventory from y 18 + 18 + 13 = 49, the hotbar 58
 * below that at 107), shift-clicks between them and asks the container whether it is still
 * valid; this class only gives it the coffer's menu type, so CofferScreen is the screen opened.
 */
package com.zenderio.mint;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

/** One row of nine slots above the player's inventory. */
public class CofferMenu extends ChestMenu {

    /** The client's menu, over an empty row the server's contents then fill. */
    public CofferMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(CofferBlockEntity.SIZE));
    }

    /** The server's menu over a coffer's contents. */
    public CofferMenu(int containerId, Inventory inventory, Container coffer) {
        super(ModMint.COFFER_MENU, containerId, inventory, coffer, 1);
    }
}
