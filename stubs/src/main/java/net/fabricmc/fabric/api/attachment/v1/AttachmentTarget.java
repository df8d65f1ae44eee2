// Stand-in for Fabric's AttachmentTarget: attached values per object (entity, level, chunk), by attachment type.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.UnaryOperator;
import org.jspecify.annotations.Nullable;

public interface AttachmentTarget {
    /** The values of every target; a target that is gone drops out on its own. */
    Map<AttachmentTarget, Map<AttachmentType<?>, Object>> VALUES = Collections.synchronizedMap(new WeakHashMap<>());

    /** This target's attached values, to save or copy them. */
    default Map<AttachmentType<?>, Object> getAttachments() {
        return VALUES.computeIfAbsent(this, t -> new HashMap<>());
    }

    @SuppressWarnings("unchecked")
    default <A> @Nullable A getAttached(AttachmentType<A> type) {
        return (A) getAttachments().get(type);
    }

    default <A> A getAttachedOrElse(AttachmentType<A> type, A defaultValue) {
        A value = getAttached(type);
        return value != null ? value : defaultValue;
    }

    /** Sets the value (null removes it) and returns the previous one. */
    @SuppressWarnings("unchecked")
    default <A> @Nullable A setAttached(AttachmentType<A> type, @Nullable A value) {
        return value == null ? (A) getAttachments().remove(type) : (A) getAttachments().put(type, value);
    }

    default <A> @Nullable A removeAttached(AttachmentType<A> type) {
        return setAttached(type, null);
    }

    default boolean hasAttached(AttachmentType<?> type) {
        return getAttachments().containsKey(type);
    }

    /** Replaces the value with what {@code modifier} makes of it (it is given null when absent). */
    default <A> @Nullable A modifyAttached(AttachmentType<A> type, UnaryOperator<@Nullable A> modifier) {
        A value = modifier.apply(getAttached(type));
        setAttached(type, value);
        return value;
    }
}
