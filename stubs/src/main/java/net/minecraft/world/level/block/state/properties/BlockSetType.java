// Stand-in for Minecraft's BlockSetType: a wood or metal family's door rules and sounds.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Keeps only door sounds; Minecraft's record also holds trapdoor, button and pressure plate
 * sounds.
 */
public record BlockSetType(String name, boolean canOpenByHand, SoundEvent doorOpen, SoundEvent doorClose) {
    public static final BlockSetType OAK = of("oak", true, "wooden_door");
    public static final BlockSetType SPRUCE = of("spruce", true, "wooden_door");
    public static final BlockSetType IRON = of("iron", false, "iron_door");

    private static BlockSetType of(String name, boolean byHand, String sounds) {
        return new BlockSetType(name, byHand,
                SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block." + sounds + ".open")),
                SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block." + sounds + ".close")));
    }
}
