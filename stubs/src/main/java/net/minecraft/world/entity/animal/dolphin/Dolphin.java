// Stand-in for Minecraft's Dolphin: a water mob that swims near the surface.
package net.minecraft.world.entity.animal.dolphin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.AgeableWaterCreature;
import net.minecraft.world.level.Level;

public class Dolphin extends AgeableWaterCreature {
    public Dolphin(EntityType<? extends Dolphin> type, Level level) {
        super(type, level);
    }

    /** The dolphin's goals; the stand-in's dolphin has none of its own. */
    @Override
    protected void registerGoals() {
    }
}
