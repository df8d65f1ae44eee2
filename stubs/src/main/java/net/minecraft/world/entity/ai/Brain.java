// Stand-in for Minecraft's Brain: a mob's memories; each tick it walks to its walk target and looks at its look target.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.PositionTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps memories in a plain map and, each tick, walks and looks straight from the walk and look
 * targets; Minecraft's Brain instead runs behaviours that do this, and throws when an unregistered
 * memory is read.
 */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        if (value == null) memories.remove(type);
        else memories.put(type, value);
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        memories.remove(type);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }

    /** The walking and looking the brain's memories ask for. */
    public void tick(E entity) {
        if (!(entity instanceof Mob mob)) return;
        getMemory(MemoryModuleType.WALK_TARGET).ifPresent(walk -> walkTo(mob, walk));
        getMemory(MemoryModuleType.LOOK_TARGET).ifPresent(look -> {
            Vec3 at = look.currentPosition();
            mob.getLookControl().setLookAt(at.x, at.y, at.z);
        });
    }

    private void walkTo(Mob mob, WalkTarget walk) {
        PositionTracker target = walk.getTarget();
        var to = target.currentBlockPosition();
        var at0 = mob.blockPosition();
        int distance = Math.abs(to.getX() - at0.getX()) + Math.abs(to.getY() - at0.getY()) + Math.abs(to.getZ() - at0.getZ());
        if (distance <= walk.getCloseEnoughDist()) {
            eraseMemory(MemoryModuleType.WALK_TARGET);
            mob.getNavigation().stop();
            return;
        }
        Vec3 at = Vec3.atBottomCenterOf(target.currentBlockPosition());
        mob.getNavigation().moveTo(at.x, at.y, at.z, walk.getSpeedModifier());
    }
}
