/*
 * Navigation screen with three stacked buttons: one opens the client settings screen, one opens
 * profile management, and one returns to the screen that opened the hub. Both child screens
 * receive the hub as their parent, so backing out of them lands here again. The build and paint
 * methods compute the same panel geometry and info-box height, so the buttons start below the
 * drawn info box. Nothing is saved or refreshed on this screen.
 */
package chatfilter.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Intermediate settings screen linking mod-wide options and profile management.
 */
@Environment(EnvType.CLIENT)
public class SettingsHubScreen extends class_437 {
    private static final int MAX_PANEL_HALF_WIDTH = 190;
    private static final int PANEL_TOP = 34;
    private static final int PANEL_BOTTOM_MARGIN = 62;
    private static final int CONTENT_PADDING = 14;

    private final class_437 parent;

    public SettingsHubScreen(class_437 parent) {
        super(class_2561.method_43471("chatfilter.screen.settings_hub.title"));
        this.parent = parent;
    }

    /** Builds the navigation buttons for global settings, profiles, and going back. */
    @Override
    protected void method_25426() {
        this.method_37067();
        int panelLeft = this.panelLeft();
        int panelRight = panelLeft + this.panelWidth();
        int contentLeft = panelLeft + CONTENT_PADDING;
        int contentWidth = panelRight - panelLeft - CONTENT_PADDING * 2;
        class_2561 infoText = class_2561.method_43471("chatfilter.screen.settings_hub.info");
        int infoHeight = UiStyles.infoBoxHeight(this.field_22793, infoText, contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT, 8);

        // Buttons start 22 px below the info box and step down 24 px each, a 20 px button plus a 4
        // px gap.
        int y = PANEL_TOP + 24 + infoHeight + 22;
        class_4185 global = class_4185.method_46430(class_2561.method_43471("chatfilter.button.global_options"), btn -> {
            // Passing this screen as the parent makes closing the settings screen return to the
            // hub.
            this.field_22787.method_1507(new ClientSettingsScreen(this));
        }).method_46434(contentLeft, y, contentWidth, 20).method_46431();
        this.method_37063(global);

        y += 24;
        class_4185 profiles = class_4185.method_46430(class_2561.method_43471("chatfilter.button.profiles"), btn -> {
            this.field_22787.method_1507(new ProfileManagementScreen(this));
        }).method_46434(contentLeft, y, contentWidth, 20).method_46431();
        this.method_37063(profiles);

        y += 24;
        class_4185 back = class_4185.method_46430(class_2561.method_43471("chatfilter.button.back"), btn -> {
            this.method_25419();
        }).method_46434(contentLeft, y, contentWidth, 20).method_46431();
        this.method_37063(back);
    }

    /** Paints the hub description panel behind the option buttons. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Mirrors the geometry in the build method so the info box lines up above the buttons.
        int panelLeft = this.panelLeft();
        int panelRight = panelLeft + this.panelWidth();
        int contentLeft = panelLeft + CONTENT_PADDING;
        int contentWidth = panelRight - panelLeft - CONTENT_PADDING * 2;
        class_2561 infoText = class_2561.method_43471("chatfilter.screen.settings_hub.info");
        int infoHeight = UiStyles.infoBoxHeight(this.field_22793, infoText, contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT, 8);

        UiStyles.drawScreenChrome(context, this.field_22789, this.field_22790);
        UiStyles.drawPanel(context, panelLeft, PANEL_TOP, panelRight, this.field_22790 - PANEL_BOTTOM_MARGIN);
        UiStyles.drawHeader(context, this.field_22793, this.field_22785, class_2561.method_43471("chatfilter.screen.settings_hub.subtitle"), this.field_22789);
        UiStyles.drawInfoBox(context, contentLeft, PANEL_TOP + 24, contentLeft + contentWidth, PANEL_TOP + 24 + infoHeight);
        UiStyles.drawWrappedText(context, this.field_22793, infoText, contentLeft + 12, PANEL_TOP + 24 + 8,
                contentWidth - 24, UiStyles.TEXT_SECONDARY, UiStyles.TEXT_LINE_HEIGHT);
        // Drawn last so the buttons sit on top of the panel.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        // Guards the client reference; with no client, closing does nothing.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    private int panelLeft() {
        return this.field_22789 / 2 - this.panelHalfWidth();
    }

    private int panelWidth() {
        return this.panelHalfWidth() * 2;
    }

    /**
     * Half the screen minus an 8 px margin, kept within 150..190; a 400 px screen gives min(190,
     * 192) = 190.
     */
    private int panelHalfWidth() {
        return Math.max(150, Math.min(MAX_PANEL_HALF_WIDTH, this.field_22789 / 2 - 8));
    }
}
