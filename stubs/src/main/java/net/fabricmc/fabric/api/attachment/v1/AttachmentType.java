// Stand-in for Fabric's AttachmentType: an id for data attached to entities, levels or chunks.
package net.fabricmc.fabric.api.attachment.v1;

import net.minecraft.resources.Identifier;

public final class AttachmentType<A> {
    private final Identifier identifier;

    AttachmentType(Identifier identifier) {
        this.identifier = identifier;
    }

    public Identifier identifier() {
        return identifier;
    }
}
