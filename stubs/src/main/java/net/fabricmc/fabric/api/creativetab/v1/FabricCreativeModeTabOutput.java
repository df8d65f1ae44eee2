// Stand-in for Fabric's creative tab output: the tab's stacks in order, with insertion next to an item.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class FabricCreativeModeTabOutput {
    private final List<ItemStack> stacks;

    public FabricCreativeModeTabOutput(List<ItemStack> stacks) {
        this.stacks = new ArrayList<>(stacks);
    }

    public void accept(Item item) {
        stacks.add(new ItemStack(item));
    }

    /** Inserts after the last stack of {@code after}, or at the end if there is none. */
    public void insertAfter(Item after, Item... items) {
        int at = stacks.size();
        for (int i = stacks.size() - 1; i >= 0; i--) {
            if (stacks.get(i).is(after)) {
                at = i + 1;
                break;
            }
        }
        insertAt(at, items);
    }

    /** Inserts before the first stack of {@code before}, or at the end if there is none. */
    public void insertBefore(Item before, Item... items) {
        int at = stacks.size();
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).is(before)) {
                at = i;
                break;
            }
        }
        insertAt(at, items);
    }

    private void insertAt(int at, Item... items) {
        for (Item item : items) stacks.add(at++, new ItemStack(item));
    }
}
