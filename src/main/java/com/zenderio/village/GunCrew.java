/*
 * Keeps two runtime maps keyed by entity UUID: the post each gunner (villager or iron golem)
 * stands at, and the block each bearer carries a chest to. post and sendWithTribute record an
 * entry and put a torch or chest in the villager's main hand, and dismiss removes both entries and
 * takes that item back. keepPost is called again and again for a villager, and each call points
 * his brain toward the errand or the post. Once he is at the post, it stops his movement and turns
 * him toward the aim. When a villager has both a post and an errand, the post wins.
 */
package com.zenderio.village;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Villagers and golems posted to stand at the guns, and villagers sent to carry a tribute chest somewhere. A posted
 * villager holds a torch, a bearer a chest; {@link #keepPost} walks each to where he belongs and holds a gunner there.
 *
 * <p>Posts and errands are runtime state only and are not saved.
 */
public final class GunCrew {
    /** A gunner within this horizontal range of his post stands at it. */
    static final double AT_POST = 1.3;

    /** Walk speed to a post or an errand. */
    private static final float RUN = 0.7F;

    /** Where a gunner stands and what he watches. {@code stand} is the block his feet stand on; {@code aim} is the point he faces. */
    public static final class Post {
        final BlockPos stand;
        /**
         * Not final, unlike stand, so the aim can be changed on an existing Post; keepPost reads
         * it afresh on every call.
         */
        Vec3 aim;

        Post(final BlockPos stand, final Vec3 aim) {
            this.stand = stand;
            this.aim = aim;
        }

        /** Where the gunner's feet stand. */
        public BlockPos stand() {
            return this.stand;
        }
    }

    /**
     * Villagers enter through post and golems through postGolem, so membership here alone decides
     * isGunner for both. A second post for the same UUID replaces the first.
     */
    private static final Map<UUID, Post> POSTS = new HashMap<>();

    /** Where each bearer is carrying his chest. */
    private static final Map<UUID, BlockPos> ERRANDS = new HashMap<>();

    private GunCrew() {
    }

    /** Whether this entity has a post. */
    static boolean isGunner(final UUID villager) {
        return POSTS.containsKey(villager);
    }

    /** Whether this villager is carrying a chest somewhere. */
    static boolean hasErrand(final UUID villager) {
        return ERRANDS.containsKey(villager);
    }

    /** Send this villager to a post and hand him his torch. */
    static void post(final Villager villager, final Post post) {
        // The entry is recorded before the item is handed over, so the next keepPost call already
        // steers him. Whatever was in his main hand is overwritten, not stored.
        POSTS.put(villager.getUUID(), post);
        if (villager.isSleeping()) {
            villager.stopSleeping(); // he gets up and goes to his post
        }
        villager.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.TORCH));
    }

    /** Send this villager to a place and hand him his chest. */
    static void sendWithTribute(final Villager villager, final BlockPos to) {
        // A later call for the same villager replaces his destination. His held item is
        // overwritten with the chest, just as in post.
        ERRANDS.put(villager.getUUID(), to);
        if (villager.isSleeping()) {
            villager.stopSleeping();
        }
        villager.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.CHEST));
    }

    /** Give an iron golem a post. */
    static void postGolem(final UUID golem, final Post post) {
        // Only the map entry is set: a golem gets no hand item, and keepPost takes a Villager, so
        // it never steers him.
        POSTS.put(golem, post);
    }

    /** Where this gunner stands, or null. */
    static @Nullable Post postOf(final UUID villager) {
        return POSTS.get(villager);
    }

    /** Forget this entity's post and errand, and take back a villager's torch or chest. */
    static void dismiss(final UUID villager, final @Nullable Entity entity) {
        // Both entries are removed whatever the entity is, so a null entity still clears the maps.
        // Only a Villager holding a torch or chest has his hand emptied, and any torch or chest
        // counts.
        POSTS.remove(villager);
        ERRANDS.remove(villager);
        if (entity instanceof Villager v && isDutyItem(v.getMainHandItem())) {
            v.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
    }

    /** Whether the stack is a torch or a chest, the items handed out for a post or an errand. */
    private static boolean isDutyItem(final ItemStack stack) {
        return stack.is(Items.TORCH) || stack.is(Items.CHEST);
    }

    /** Whether a gunner stands at his post. */
    static boolean isAtPost(final Entity gunner, final Post post) {
        // Distance is measured horizontally from the centre of the stand block. For a stand at
        // x=10, z=5 the centre is 10.5, 5.5. A gunner at 11.5, 5.5 has dx=1, and 1 ≤ 1.69, so he
        // counts as at his post. The height test only needs his feet y within less than 1.5 of the
        // block's y.
        final double dx = gunner.getX() - (post.stand.getX() + 0.5);
        final double dz = gunner.getZ() - (post.stand.getZ() + 0.5);
        return dx * dx + dz * dz <= AT_POST * AT_POST && Math.abs(gunner.getY() - post.stand.getY()) < 1.5;
    }

    /**
     * Walks a bearer to his errand, or a gunner to his post, and holds the gunner there facing his aim. A villager with
     * neither has any torch or chest taken from his hand.
     */
    public static void keepPost(final Villager villager) {
        final Post post = POSTS.get(villager.getUUID());
        final BlockPos errand = ERRANDS.get(villager.getUUID());
        // With neither entry, a torch or chest still in his hand is taken away here. So a villager
        // whose entries vanished without dismiss loses the item on his next call.
        if (post == null && errand == null) {
            if (isDutyItem(villager.getMainHandItem())) {
                villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            }
            return;
        }

        final Brain<Villager> brain = villager.getBrain();
        // Neither the bell nor a hiding place may pull him away.
        brain.eraseMemory(MemoryModuleType.HEARD_BELL_TIME);
        // This is erased on every call, so a bell rung while he is on duty never takes hold.
        brain.eraseMemory(MemoryModuleType.HIDING_PLACE);
        if (post == null) {
            // Closeness 1 lets the bearer stop about a block short. TributeBearers sets the chest
            // down once he is within its own distance of the spot.
            brain.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(errand, RUN, 1));
            return;
        }
        if (!isAtPost(villager, post)) {
            // Closeness 0 aims for the stand block itself. Returning here keeps the hold code
            // below from cancelling the walk.
            brain.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(post.stand, RUN, 0));
            return;
        }
        // Walk target and path are erased as well as navigation being stopped, so nothing left in
        // memory starts him walking again.
        brain.eraseMemory(MemoryModuleType.WALK_TARGET);
        brain.eraseMemory(MemoryModuleType.PATH);
        brain.setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(post.aim));
        // At his post: stand still and face the aim.
        villager.getNavigation().stop();
        // The wanted position is set to where he already is, at speed 0, so the move control holds
        // him in place.
        villager.getMoveControl().setWantedPosition(villager.getX(), villager.getY(), villager.getZ(), 0.0);
        villager.getLookControl().setLookAt(post.aim.x, post.aim.y, post.aim.z);
    }
}
