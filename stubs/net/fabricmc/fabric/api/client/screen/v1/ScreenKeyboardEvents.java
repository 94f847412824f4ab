package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_11908;
import net.minecraft.class_437;

/**
 * Stand-in for Fabric API's per-screen keyboard events: a key pressed while a screen is open. A
 * screen's listeners are emptied each time the game sets that screen ({@link #clear}).
 */
public final class ScreenKeyboardEvents {
    private static final Map<class_437, Event<AfterKeyPress>> KEY_PRESS = new WeakHashMap<>();

    public static Event<AfterKeyPress> afterKeyPress(class_437 screen) {
        return KEY_PRESS.computeIfAbsent(screen, key -> new Event<>());
    }

    public static void clear(class_437 screen) {
        KEY_PRESS.remove(screen);
    }

    public interface AfterKeyPress {
        void afterKeyPress(class_437 screen, class_11908 input);
    }
}
