// Stand-in for Minecraft's SoundType: the sounds a block makes, with volume and pitch.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    /**
     * Built from block.empty.* names here, while Minecraft's EMPTY uses its intentionally empty
     * event in every slot.
     */
    public static final SoundType EMPTY = of("empty");
    public static final SoundType WOOD = of("wood");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType GRASS = of("grass");
    public static final SoundType STONE = of("stone");
    public static final SoundType METAL = of("metal");
    public static final SoundType GLASS = of("glass");
    public static final SoundType WOOL = of("wool");
    public static final SoundType SAND = of("sand");
    public static final SoundType SNOW = of("snow");
    public static final SoundType LADDER = of("ladder");
    public static final SoundType ANVIL = new SoundType(0.3F, 1.0F, "anvil");
    public static final SoundType LANTERN = of("lantern");
    public static final SoundType CHAIN = of("chain");
    public static final SoundType COPPER = of("copper");
    public static final SoundType IRON = of("iron");
    public static final SoundType NETHER_WOOD = of("nether_wood");
    public static final SoundType BAMBOO_WOOD = of("bamboo_wood");
    public static final SoundType CHERRY_WOOD = of("cherry_wood");
    public static final SoundType WET_GRASS = of("wet_grass");
    public static final SoundType MOSS_CARPET = of("moss_carpet");

    public final float volume;
    public final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;

    /**
     * Holds only break, place and hit sounds; Minecraft's SoundType also holds step and fall
     * sounds, and its public constructor takes all five.
     */
    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent placeSound, SoundEvent hitSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
    }

    private SoundType(float volume, float pitch, String name) {
        this(volume, pitch, event(name, "break"), event(name, "place"), event(name, "hit"));
    }

    private static SoundType of(String name) {
        return new SoundType(1.0F, 1.0F, name);
    }

    private static SoundEvent event(String name, String what) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block." + name + "." + what));
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }

    public SoundEvent getHitSound() {
        return hitSound;
    }
}
