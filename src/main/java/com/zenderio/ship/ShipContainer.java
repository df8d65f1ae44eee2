/*
 * Wraps the container of a block entity aboard a ship, so that a vanilla menu can be opened over
 * it. Every slot operation goes straight to the wrapped container. Only stillValid is the ship's
 * own: the block entity has no place in the world, so it cannot judge the player's distance
 * itself; instead the ship must still exist, the cell must still hold the same block, and the
 * player must be within 8 blocks of the block's world position as the ship's pose puts it now.
 * Opening and closing are passed on only for storage (chests, barrels and the like count their
 * viewers there); a furnace, whose menu shows cooking progress instead, is wrapped with that off.
 */
package com.zenderio.ship;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/** A block entity's container aboard a ship, valid while its block is. */
public final class ShipContainer implements Container {
    /** 8 blocks squared, as for workbenches aboard and for containers ashore. */
    private static final double REACH_SQR = 64.0;

    private final PirateShip ship;
    /** The cell in the ship's grid. */
    private final BlockPos pos;
    private final Container inner;
    /** The block the cell held when opened; another block there closes the menu. */
    private final Block block;
    /** Whether opening and closing reach the wrapped container. */
    private final boolean opens;

    /** A storage container aboard, told when players open and close it. */
    public ShipContainer(PirateShip ship, BlockPos pos, Container inner) {
        this(ship, pos, inner, true);
    }

    /**
     * A container aboard; {@code opens} says whether players opening and closing it are passed
     * on to the wrapped container (false for a furnace).
     */
    public ShipContainer(PirateShip ship, BlockPos pos, Container inner, boolean opens) {
        this.ship = ship;
        this.pos = pos;
        this.inner = inner;
        this.block = ship.structure().stateAt(pos).getBlock();
        this.opens = opens;
    }

    /** The wrapped container, e.g. the furnace whose experience is paid out on taking. */
    public Container inner() {
        return inner;
    }

    @Override
    public int getContainerSize() {
        return inner.getContainerSize();
    }

    @Override
    public boolean isEmpty() {
        return inner.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return inner.getItem(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        return inner.removeItem(slot, count);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return inner.removeItemNoUpdate(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        inner.setItem(slot, stack);
    }

    @Override
    public int getMaxStackSize() {
        return inner.getMaxStackSize();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return inner.canPlaceItem(slot, stack);
    }

    @Override
    public void setChanged() {
        inner.setChanged();
    }

    @Override
    public void clearContent() {
        inner.clearContent();
    }

    @Override
    public void startOpen(Player player) {
        if (opens) inner.startOpen(player);
    }

    @Override
    public void stopOpen(Player player) {
        if (opens) inner.stopOpen(player);
    }

    @Override
    public boolean stillValid(Player player) {
        // Asked again every tick, so the block's world centre follows the moving ship. A ship
        // sailing off at 0.5 blocks a tick leaves a player standing ashore 8 blocks behind within
        // about 16 ticks, and the menu closes.
        ShipStructure structure = ship.structure();
        if (ship.isRemoved() || structure == null || !structure.stateAt(pos).is(block)) return false;
        Vec3 at = ship.pose().toWorld(structure, Vec3.atCenterOf(pos));
        return player.distanceToSqr(at) <= REACH_SQR;
    }
}
