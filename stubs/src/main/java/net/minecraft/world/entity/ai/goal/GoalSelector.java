// Stand-in for Minecraft's GoalSelector: goals by priority; each tick it stops, starts and ticks them, one per flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stops goals that cannot continue, starts usable ones whose flags are free or held by
 * interruptable goals with larger priority numbers, then ticks the running ones; unlike
 * Minecraft's, it cannot disable flags.
 */
public class GoalSelector {
    private final List<Wrapped> goals = new ArrayList<>();
    private final Map<Goal.Flag, Wrapped> locked = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new Wrapped(priority, goal));
        goals.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    public void tick() {
        for (Wrapped w : goals) {
            if (w.running && !w.goal.canContinueToUse()) w.stop();
        }
        for (Wrapped w : goals) {
            if (!w.running && canTake(w) && w.goal.canUse()) {
                for (Goal.Flag flag : w.goal.getFlags()) {
                    Wrapped holder = locked.get(flag);
                    if (holder != null && holder.running) holder.stop();
                    locked.put(flag, w);
                }
                w.running = true;
                w.goal.start();
            }
        }
        for (Wrapped w : goals) {
            if (w.running) w.goal.tick();
        }
    }

    private boolean canTake(Wrapped w) {
        for (Goal.Flag flag : w.goal.getFlags()) {
            Wrapped holder = locked.get(flag);
            if (holder != null && holder.running && (holder.priority <= w.priority || !holder.goal.isInterruptable())) {
                return false;
            }
        }
        return true;
    }

    private final class Wrapped {
        final int priority;
        final Goal goal;
        boolean running;

        Wrapped(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        void stop() {
            running = false;
            goal.stop();
            locked.values().removeIf(w -> w == this);
        }
    }
}
