/*
 * Holds the colour palette and stateless helpers the config screens use to paint a gradient
 * background, bordered panels and info boxes, a centred header, and wrapped text. Screens call the
 * measuring helpers infoBoxHeight and buttonWidth while laying out widgets and the draw helpers
 * while painting. Wrapped text is split by the same text-renderer call when measured and when
 * drawn, so computed heights match the drawn line count.
 */
package chatfilter.client.gui;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * Shared drawing constants and text-layout helpers for the config screens.
 */
@Environment(EnvType.CLIENT)
public final class UiStyles {
    /**
     * Vertical step per wrapped line, used both when measuring and when drawing.
     */
    public static final int TEXT_LINE_HEIGHT = 12;

    /**
     * Colours are 0xAARRGGBB, so the F0 prefix on the background gradient leaves it nearly opaque.
     */
    public static final int BACKGROUND_TOP = 0xF0121620;
    public static final int BACKGROUND_BOTTOM = 0xF0090C12;
    public static final int PANEL_BACKGROUND = 0xCC171C26;
    public static final int PANEL_BORDER = 0xFF3A465A;
    public static final int PANEL_SHADOW = 0x66000000;
    public static final int HEADER_ACCENT = 0xFF6EC1FF;
    public static final int TEXT_PRIMARY = 0xFFFFFFFF;
    public static final int TEXT_SECONDARY = 0xFFB7C3D5;
    public static final int TEXT_MUTED = 0xFF8B97AA;
    public static final int INFO_BACKGROUND = 0xAA10263C;
    public static final int INFO_BORDER = 0xFF4D88B8;

    private UiStyles() {
    }

    public static void drawScreenChrome(class_332 context, int width, int height) {
        context.method_25296(0, 0, width, height, BACKGROUND_TOP, BACKGROUND_BOTTOM);
        // Darker translucent bands, 28 px at the top and 40 px at the bottom, are layered over the
        // gradient.
        context.method_25294(0, 0, width, 28, 0x66131A24);
        context.method_25294(0, height - 40, width, height, 0x88101822);
    }

    public static void drawPanel(class_332 context, int left, int top, int right, int bottom) {
        // The shadow is offset 2 px down and right and drawn first, so the panel body covers all
        // of it except the lower and right edges.
        context.method_25294(left + 2, top + 2, right + 2, bottom + 2, PANEL_SHADOW);
        context.method_25294(left, top, right, bottom, PANEL_BACKGROUND);
        // Four 1 px borders are drawn inside the given rectangle, over the body.
        context.method_25294(left, top, right, top + 1, PANEL_BORDER);
        context.method_25294(left, bottom - 1, right, bottom, PANEL_BORDER);
        context.method_25294(left, top, left + 1, bottom, PANEL_BORDER);
        context.method_25294(right - 1, top, right, bottom, PANEL_BORDER);
    }

    public static void drawInfoBox(class_332 context, int left, int top, int right, int bottom) {
        context.method_25294(left, top, right, bottom, INFO_BACKGROUND);
        context.method_25294(left, top, right, top + 1, INFO_BORDER);
        context.method_25294(left, bottom - 1, right, bottom, INFO_BORDER);
        context.method_25294(left, top, left + 1, bottom, INFO_BORDER);
        context.method_25294(right - 1, top, right, bottom, INFO_BORDER);
    }

    public static void drawHeader(class_332 context, class_327 textRenderer, class_2561 title, class_2561 subtitle, int screenWidth) {
        // Title at y 12 and subtitle at y 26, both centred, with a 140 px accent line at y 40.
        context.method_27534(textRenderer, title, screenWidth / 2, 12, TEXT_PRIMARY);
        context.method_27534(textRenderer, subtitle, screenWidth / 2, 26, TEXT_SECONDARY);
        context.method_25294(screenWidth / 2 - 70, 40, screenWidth / 2 + 70, 41, HEADER_ACCENT);
    }

    /**
     * Draws wrapped text without shadow and returns how many lines were rendered.
     */
    public static int drawWrappedText(class_332 context, class_327 textRenderer, class_2561 text, int x, int y,
                                      int maxWidth, int color, int lineHeight) {
        // Lines advance by the given lineHeight rather than the font's own height, which keeps
        // them in step with wrappedTextHeight.
        List<class_5481> lines = textRenderer.method_1728(text, maxWidth);
        int drawY = y;
        for (class_5481 line : lines) {
            context.method_51430(textRenderer, line, x, drawY, color, false);
            drawY += lineHeight;
        }
        return lines.size();
    }

    public static int wrappedTextHeight(class_327 textRenderer, class_2561 text, int maxWidth, int lineHeight) {
        // Counts at least one line so empty text still reserves space; 3 wrapped lines at 12 px
        // give 36.
        return Math.max(1, textRenderer.method_1728(text, maxWidth).size()) * lineHeight;
    }

    /** Returns the popup height needed for text plus {@code verticalPadding} on each side. */
    public static int infoBoxHeight(class_327 textRenderer, class_2561 text, int maxWidth, int lineHeight, int verticalPadding) {
        // For example, 2 lines at 12 px with padding 8 give 24 + 16 = 40.
        return wrappedTextHeight(textRenderer, text, maxWidth, lineHeight) + verticalPadding * 2;
    }

    /** Measures a button label with padding, clamped between the given minimum and maximum width. */
    public static int buttonWidth(class_327 textRenderer, class_2561 text, int horizontalPadding, int minWidth, int maxWidth) {
        // For example, a 40 px label with padding 8 becomes 56 and is raised to a minimum of 76,
        // while a 120 px label becomes 136 and is capped at a maximum of 110.
        int width = textRenderer.method_27525(text) + horizontalPadding * 2;
        width = Math.max(width, minWidth);
        return Math.min(width, maxWidth);
    }
}
