package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's DrawContext: each draw call becomes one readable line in {@link #lines}.
 * Text whose colour has alpha 0 draws nothing, as in the game since 1.21.6.
 */
public class class_332 {
    public final List<String> lines = new ArrayList<>();

    /**
     * The corners are recorded in the order given, where the game's fill swaps them so that the
     * first corner is the smaller.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        this.lines.add(String.format("fill %d,%d..%d,%d %s", x1, y1, x2, y2, argb(color)));
    }

    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) {
        this.lines.add(String.format("gradient %d,%d..%d,%d %s %s", x1, y1, x2, y2, argb(top), argb(bottom)));
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        addText(color, String.format("centred %d,%d %s \"%s\"", centerX, y, argb(color), text.getString()));
    }

    /**
     * The shadow flag and the text renderer are ignored, and the text is neither measured nor
     * clipped.
     */
    public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        addText(color, String.format("text %d,%d %s \"%s\"", x, y, argb(color), text));
    }

    public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        method_51433(textRenderer, text.getString(), x, y, color, shadow);
    }

    public void method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        method_51433(textRenderer, text.text(), x, y, color, shadow);
    }

    private void addText(int color, String line) {
        if (color >>> 24 != 0) {
            this.lines.add(line);
        }
    }

    private static String argb(int color) {
        return String.format("#%08X", color);
    }
}
