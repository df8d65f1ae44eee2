// Stand-in for Minecraft's weapon component: the damage and speed a weapon item hits with.
package net.minecraft.world.item.component;

public record Weapon(float attackDamage, float attackSpeed) {
}
