// Stand-in for Minecraft's BedRule: when beds may be slept in, and what a player is told otherwise.
package net.minecraft.world.attribute;

import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public record BedRule(Rule canSleep, Rule canSetSpawn, boolean explodes, Optional<Component> errorMessage) {
    public static final BedRule CAN_SLEEP_WHEN_DARK = new BedRule(Rule.WHEN_DARK, Rule.ALWAYS, false,
            Optional.of(Component.translatable("block.minecraft.bed.no_sleep")));

    public boolean canSleep(Level level) {
        return canSleep.test(level);
    }

    public Player.BedSleepingProblem asProblem() {
        return new Player.BedSleepingProblem(errorMessage.orElse(null));
    }

    public enum Rule {
        ALWAYS, WHEN_DARK, NEVER;

        public boolean test(Level level) {
            return this == ALWAYS || this == WHEN_DARK && level.isDarkOutside();
        }
    }
}
