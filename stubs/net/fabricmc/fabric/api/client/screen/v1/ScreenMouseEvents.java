package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_11909;
import net.minecraft.class_437;

/**
 * Stand-in for Fabric API's per-screen mouse events. A screen's listeners are emptied each time the
 * game sets that screen ({@link #clear}), so they don't pile up when it is shown again.
 */
public final class ScreenMouseEvents {
    private static final Map<class_437, Event<AfterMouseClick>> CLICK = new WeakHashMap<>();
    private static final Map<class_437, Event<AfterMouseDrag>> DRAG = new WeakHashMap<>();
    private static final Map<class_437, Event<AfterMouseRelease>> RELEASE = new WeakHashMap<>();

    public static Event<AfterMouseClick> afterMouseClick(class_437 screen) {
        return CLICK.computeIfAbsent(screen, key -> new Event<>());
    }

    public static Event<AfterMouseDrag> afterMouseDrag(class_437 screen) {
        return DRAG.computeIfAbsent(screen, key -> new Event<>());
    }

    public static Event<AfterMouseRelease> afterMouseRelease(class_437 screen) {
        return RELEASE.computeIfAbsent(screen, key -> new Event<>());
    }

    public static void clear(class_437 screen) {
        CLICK.remove(screen);
        DRAG.remove(screen);
        RELEASE.remove(screen);
    }

    public interface AfterMouseClick {
        boolean afterMouseClick(class_437 screen, class_11909 click, boolean consumed);
    }

    public interface AfterMouseDrag {
        boolean afterMouseDrag(class_437 screen, class_11909 click, double deltaX, double deltaY, boolean consumed);
    }

    public interface AfterMouseRelease {
        boolean afterMouseRelease(class_437 screen, class_11909 click, boolean consumed);
    }
}
