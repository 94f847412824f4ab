package net.minecraft;

/** Stand-in for Minecraft's InGameHud: the tick count, the chat HUD and the action-bar message. */
public class class_329 {
    public int ticks;
    public class_2561 actionBarMessage;
    private final class_338 chatHud = new class_338(this);

    public int method_1738() {
        return this.ticks;
    }

    public class_338 method_1743() {
        return this.chatHud;
    }
}
