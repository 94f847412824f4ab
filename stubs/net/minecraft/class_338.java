package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's ChatHud: visible lines, newest first, each stamped with the tick it came in. */
public class class_338 {
    private final class_329 hud;
    private final List<class_303.class_7590> trimmedMessages = new ArrayList<>();
    private int chatScrollbarPos = 0;

    public class_338(class_329 hud) {
        this.hud = hud;
    }

    /** 20 lines while the chat screen is open, 10 while it is closed. */
    public int method_1813() {
        return class_310.method_1551().field_1755 instanceof class_408 ? 20 : 10;
    }

    public void method_1808(boolean clearHistory) {
        this.trimmedMessages.clear();
        this.chatScrollbarPos = 0;
    }

    public void method_1812(class_2561 message) {
        this.trimmedMessages.add(0, new class_303.class_7590(this.hud.method_1738(), message));
    }

    public static int method_1806(double widthOption) {
        return (int) Math.floor(widthOption * 280.0 + 40.0);
    }

    /** The lines on view, oldest first. */
    public List<class_2561> visibleMessages() {
        List<class_2561> visible = new ArrayList<>();
        int count = Math.min(method_1813(), this.trimmedMessages.size() - this.chatScrollbarPos);
        for (int i = this.chatScrollbarPos + count - 1; i >= this.chatScrollbarPos; i--) {
            visible.add(this.trimmedMessages.get(i).comp_896());
        }
        return visible;
    }
}
