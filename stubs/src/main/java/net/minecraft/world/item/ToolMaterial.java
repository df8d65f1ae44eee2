// Stand-in for Minecraft's ToolMaterial: durability, speed, damage bonus and repair items of a tier.
package net.minecraft.world.item;

import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;

public record ToolMaterial(int durability, float speed, float attackDamageBonus, TagKey<Item> repairItems) {
    public static final ToolMaterial IRON = new ToolMaterial(250, 6.0F, 2.0F, ItemTags.IRON_TOOL_MATERIALS);
}
