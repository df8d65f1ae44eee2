/*
 * The coin press's menu: the ingot slot, the doubloon slot, then the player's inventory and
 * hotbar, laid out as a furnace's with the fuel slot left out. The server builds it over the
 * press's own container and progress data; the client builds it over an empty stand-in of both,
 * which the server's copies then fill. The ingot slot takes gold ingots only and the doubloon
 * slot takes nothing, so the player can only put in what the press strikes and only take out what
 * it struck. progress turns the data slot into the share of the current strike the screen draws.
 */
package com.zenderio.mint;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The press's two slots above the player's inventory, with the strike progress. */
public class CoinPressMenu extends AbstractContainerMenu {
    /** The press's slots come first in the menu; the player's 36 follow. */
    private static final int PRESS_SLOTS = 2;

    private final Container press;
    private final ContainerData data;

    /** The client's menu, before the server's contents reach it. */
    public CoinPressMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(PRESS_SLOTS), new SimpleContainerData(1));
    }

    /** The server's menu over a press's contents and its progress. */
    public CoinPressMenu(int containerId, Inventory inventory, Container press, ContainerData data) {
        super(ModMint.COIN_PRESS_MENU, containerId);
        checkContainerSize(press, PRESS_SLOTS);
        checkContainerDataCount(data, 1);
        this.press = press;
        this.data = data;
        // Where the furnace has its ingredient and result slots, at the arrow's height.
        addSlot(new Slot(press, CoinPressBlockEntity.INGOTS, 56, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.GOLD_INGOT);
            }
        });
        addSlot(new Slot(press, CoinPressBlockEntity.DOUBLOONS, 116, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        addStandardInventorySlots(inventory, 8, 84);
        addDataSlots(data);
    }

    /** How far the current strike has come, from 0 to just under 1. */
    public float progress() {
        // 10 ticks into a 20-tick strike gives 0.5.
        return data.get(0) / (float) CoinPressBlockEntity.STRIKE_TICKS;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        if (index < PRESS_SLOTS) {
            // Out of the press into the player's inventory, hotbar first as a furnace does.
            moveItemStackTo(stack, PRESS_SLOTS, slots.size(), true);
        } else if (stack.is(Items.GOLD_INGOT)) {
            moveItemStackTo(stack, CoinPressBlockEntity.INGOTS, CoinPressBlockEntity.INGOTS + 1, false);
        }
        // Anything else from the inventory stays put.
        if (stack.getCount() == before.getCount()) {
            // EMPTY tells the caller nothing moved, so it stops repeating the shift-click.
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        slot.onTake(player, stack);
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        // The press judges: it is still there and the player within reach of it.
        return press.stillValid(player);
    }
}
