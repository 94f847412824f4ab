/*
 * Options hold fixed values here: unlike the game's options, these cannot be set.
 */
package net.minecraft;

/** Stand-in for Minecraft's GameOptions: HUD hidden and the chat options at the game's defaults. */
public class class_315 {
    public boolean field_1842 = false;
    private final class_7172<Double> chatScale = new class_7172<>(1.0);
    private final class_7172<Double> chatLineSpacing = new class_7172<>(0.0);
    private final class_7172<Double> chatWidth = new class_7172<>(1.0);
    private final class_7172<Double> chatOpacity = new class_7172<>(1.0);

    public class_7172<Double> method_42554() {
        return this.chatScale;
    }

    public class_7172<Double> method_42546() {
        return this.chatLineSpacing;
    }

    public class_7172<Double> method_42556() {
        return this.chatWidth;
    }

    public class_7172<Double> method_42542() {
        return this.chatOpacity;
    }
}
