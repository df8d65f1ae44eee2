// Stand-in for Fabric's EventFactory: array-backed events whose invoker is rebuilt on each registration.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    /**
     * Listeners run only in registration order here, while the library's events can also order
     * them by named phase.
     */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new ArrayBackedEvent<>(type, invokerFactory);
    }

    private static final class ArrayBackedEvent<T> extends Event<T> {
        private final Class<? super T> type;
        private final Function<T[], T> invokerFactory;
        private final List<T> listeners = new ArrayList<>();

        ArrayBackedEvent(Class<? super T> type, Function<T[], T> invokerFactory) {
            this.type = type;
            this.invokerFactory = invokerFactory;
            update();
        }

        @Override
        public synchronized void register(T listener) {
            if (listener == null) throw new NullPointerException("listener");
            listeners.add(listener);
            update();
        }

        @SuppressWarnings("unchecked")
        private void update() {
            T[] array = listeners.toArray((T[]) Array.newInstance(type, listeners.size()));
            invoker = invokerFactory.apply(array);
        }
    }
}
