// Stand-in for Minecraft's BossEvent: a boss bar's style; nothing draws the bar, so the rest is not kept.
package net.minecraft.world;

public abstract class BossEvent {
    protected BossBarOverlay overlay;

    public BossEvent(BossBarOverlay overlay) {
        this.overlay = overlay;
    }

    public void setProgress(float progress) {
    }

    public void setColor(BossBarColor color) {
    }

    public BossEvent setDarkenScreen(boolean darkenScreen) {
        return this;
    }

    public BossEvent setCreateWorldFog(boolean createWorldFog) {
        return this;
    }

    public enum BossBarColor {
        PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
    }

    public enum BossBarOverlay {
        PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20
    }
}
