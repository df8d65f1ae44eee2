// Stand-in for Fabric's AttachmentType: an id for data attached to entities, levels or chunks, and how it is kept.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public final class AttachmentType<A> {
    private final Identifier identifier;
    private final @Nullable Codec<A> persistenceCodec;
    private final boolean copyOnDeath;
    private final @Nullable StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec;
    private final @Nullable AttachmentSyncPredicate syncPredicate;

    AttachmentType(Identifier identifier, @Nullable Codec<A> persistenceCodec, boolean copyOnDeath,
            @Nullable StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec, @Nullable AttachmentSyncPredicate syncPredicate) {
        this.identifier = identifier;
        this.persistenceCodec = persistenceCodec;
        this.copyOnDeath = copyOnDeath;
        this.syncCodec = syncCodec;
        this.syncPredicate = syncPredicate;
    }

    public Identifier identifier() {
        return identifier;
    }
}
