package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Fabric API's event: holds its listeners in order; the stand-in host calls them. */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        this.listeners.add(listener);
    }

    public List<T> listeners() {
        return List.copyOf(this.listeners);
    }
}
