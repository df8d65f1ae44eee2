// Stand-in for Minecraft's Attributes: the attributes living entities have, as holders.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Registers a few of Minecraft's attributes, with its defaults and bounds, into the attribute
 * registry when this class loads.
 */
public class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = make("max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = make("movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> FOLLOW_RANGE = make("follow_range", 32.0, 0.0, 2048.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = make("attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> STEP_HEIGHT = make("step_height", 0.6, 0.0, 10.0);
    public static final Holder<Attribute> GRAVITY = make("gravity", 0.08, -1.0, 1.0);
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = make("block_interaction_range", 4.5, 0.0, 64.0);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = make("entity_interaction_range", 3.0, 0.0, 64.0);

    private static Holder<Attribute> make(String name, double defaultValue, double min, double max) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, Identifier.withDefaultNamespace(name),
                new Attribute(defaultValue, min, max));
    }
}
