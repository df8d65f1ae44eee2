// Stand-in for Minecraft's DifficultyInstance: the local difficulty, growing with world age and time spent nearby.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long dayTime, long inhabitedTime, float moonBrightness) {
        this.base = base;
        // A day-old world on normal gives 1.5; a long-settled chunk under a full moon about 2.5.
        float age = Math.min(1.0F, Math.max(0.0F, dayTime / 1_440_000.0F));
        float settled = Math.min(1.0F, Math.max(0.0F, inhabitedTime / 3_600_000.0F));
        this.effectiveDifficulty = base.getId() * (0.75F + 0.25F * age + 0.5F * settled * (0.5F + 0.5F * moonBrightness));
    }
}
