// Stand-in for Fabric's AttachmentSyncPredicate: which players are sent a target's attached value.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.function.BiPredicate;
import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface AttachmentSyncPredicate extends BiPredicate<AttachmentTarget, ServerPlayer> {
    static AttachmentSyncPredicate all() {
        return (target, player) -> true;
    }
}
