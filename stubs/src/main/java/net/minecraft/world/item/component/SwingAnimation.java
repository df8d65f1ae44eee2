// Stand-in for Minecraft's SwingAnimation: how long an arm swing takes.
package net.minecraft.world.item.component;

public record SwingAnimation(int duration) {
    public static final SwingAnimation DEFAULT = new SwingAnimation(6);
}
