package net.minecraft;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;

/** Stand-in for Minecraft's client: its screen, player, world, HUD, options and window. */
public class class_310 {
    private static class_310 instance;

    public class_437 field_1755;
    public class_746 field_1724;
    public Object field_1687;
    public final class_329 field_1705 = new class_329();
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    /**
     * The scaled size is fixed at 960 by 540, where the game's follows the window size and the GUI
     * scale.
     */
    private final class_1041 window = new class_1041(960, 540);

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Null closes the screen; else it gets client and size, its init runs, then AFTER_INIT fires. */
    public void method_1507(class_437 screen) {
        // The old screen's removed hook is never called, and null never opens a title or death
        // screen, as the game's setScreen can.
        this.field_1755 = screen;
        if (screen == null) {
            return;
        }
        int width = this.window.method_4486();
        int height = this.window.method_4502();
        ScreenMouseEvents.clear(screen);
        ScreenKeyboardEvents.clear(screen);
        screen.method_25423(this, width, height);
        for (ScreenEvents.AfterInit listener : ScreenEvents.AFTER_INIT.listeners()) {
            listener.afterInit(this, screen, width, height);
        }
    }

    public class_1041 method_22683() {
        return this.window;
    }
}
