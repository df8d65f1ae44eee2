// Stand-in for Fabric's Event: keeps listeners in order and offers an invoker that calls them all.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    protected volatile T invoker;

    /** Calls every registered listener, in registration order. */
    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
