/*
 * Lets the user type a profile name, then save, load, export, import or delete that profile
 * through ConfigHandler, and lists the profile names found as a pageable column of selector
 * buttons. The text field and the list selectors both write currentProfileName, so typing or
 * clicking chooses the target of the action buttons, and that name survives rebuilds. Each action
 * turns the translation key returned by ConfigHandler into the status line, coloured red when
 * isErrorResult matches its suffix and green otherwise. Loading and a successful import also
 * refresh the visible chat, and every action but export rebuilds the widgets so the list matches
 * the current profile set.
 */
package chatfilter.client.gui;

import chatfilter.client.ChatFilterClient;
import chatfilter.config.ConfigHandler;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Screen for creating, exporting, importing, loading, and deleting named filter profiles.
 */
@Environment(EnvType.CLIENT)
public class ProfileManagementScreen extends class_437 {
    private static final int MAX_PANEL_HALF_WIDTH = 190;
    private static final int PANEL_TOP = 34;
    /**
     * The panel ends 62 px above the bottom edge, leaving the strip below it for the status line.
     */
    private static final int PANEL_BOTTOM_MARGIN = 62;
    private static final int CONTENT_PADDING = 14;

    private final class_437 parent;
    private class_2561 statusMessage = class_2561.method_43473();
    private int statusColor = 0xAAAAAA;
    private class_342 profileNameBox;
    /**
     * Profile name the action buttons act on; it starts as "default", is fed by both the text
     * field and the list selectors, and outlives rebuilds because it is a field.
     */
    private String currentProfileName = "default";
    /**
     * Index of the first profile shown, clamped on each rebuild.
     */
    private int listOffset = 0;

    public ProfileManagementScreen(class_437 parent) {
        super(class_2561.method_43471("chatfilter.screen.profiles.title"));
        this.parent = parent;
    }

    /** Builds profile controls and the pageable list of discovered profile names. */
    @Override
    protected void method_25426() {
        this.method_37067();
        int panelLeft = this.panelLeft();
        int panelRight = panelLeft + this.panelWidth();
        int contentLeft = panelLeft + CONTENT_PADDING;
        int contentWidth = panelRight - panelLeft - CONTENT_PADDING * 2;
        int panelBottom = this.field_22790 - PANEL_BOTTOM_MARGIN;
        int sideGap = 8;

        class_2561 infoText = class_2561.method_43471("chatfilter.screen.profiles.info");
        int infoHeight = UiStyles.infoBoxHeight(this.field_22793, infoText, contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT, 8);
        // The field goes at y+10, 20 px below the info box, so the label painted 12 px below the
        // box sits just above it.
        int y = PANEL_TOP + 24 + infoHeight + 10;
        this.profileNameBox = new class_342(this.field_22793, contentLeft, y + 10, contentWidth, 20,
                class_2561.method_43471("chatfilter.field.profile_name"));
        // Limits names to 32 characters; the text is set before the listener is attached, so setup
        // does not fire the listener.
        this.profileNameBox.method_1880(32);
        this.profileNameBox.method_1852(this.currentProfileName);
        this.profileNameBox.method_1863(value -> this.currentProfileName = value);
        this.method_37063(this.profileNameBox);
        this.method_48265(this.profileNameBox);

        // Moving 34 past y clears the 20 px field at y+10 with 4 px to spare.
        y += 34;
        int buttonWidth = (contentWidth - sideGap) / 2;
        class_4185 create = class_4185.method_46430(class_2561.method_43471("chatfilter.button.profile_create"), btn -> {
            // The returned translation key serves both as the status text and as the input to the
            // error test.
            String result = ConfigHandler.saveProfile(this.currentProfileName);
            this.setStatus(class_2561.method_43471(result), this.isErrorResult(result) ? 0xFF5555 : 0x55FF55);
            // Rebuild so a newly saved profile appears in the list.
            this.method_25426();
        }).method_46434(contentLeft, y, buttonWidth, 20).method_46431();
        this.method_37063(create);

        class_4185 load = class_4185.method_46430(class_2561.method_43471("chatfilter.button.profile_load"), btn -> {
            String result = ConfigHandler.loadProfile(this.currentProfileName);
            // Chat is refreshed after any load attempt, whether it succeeded or failed.
            ChatFilterClient.refreshVisibleChat();
            this.setStatus(class_2561.method_43471(result), this.isErrorResult(result) ? 0xFF5555 : 0x55FF55);
            this.method_25426();
        }).method_46434(contentLeft + buttonWidth + sideGap, y, buttonWidth, 20).method_46431();
        this.method_37063(load);

        y += 24;
        class_4185 export = class_4185.method_46430(class_2561.method_43471("chatfilter.button.profile_export"), btn -> {
            // No rebuild here, since exporting leaves the listed profiles as they were.
            String result = ConfigHandler.exportProfile(this.currentProfileName);
            this.setStatus(class_2561.method_43471(result), this.isErrorResult(result) ? 0xFF5555 : 0x55FF55);
        }).method_46434(contentLeft, y, buttonWidth, 20).method_46431();
        this.method_37063(export);

        class_4185 importButton = class_4185.method_46430(class_2561.method_43471("chatfilter.button.profile_import"), btn -> {
            // A successful import is loaded at once under the same name, and the load result then
            // replaces the import result as the status.
            String result = ConfigHandler.importProfile(this.currentProfileName);
            if (!this.isErrorResult(result)) {
                result = ConfigHandler.loadProfile(this.currentProfileName);
                ChatFilterClient.refreshVisibleChat();
            }
            this.setStatus(class_2561.method_43471(result), this.isErrorResult(result) ? 0xFF5555 : 0x55FF55);
            this.method_25426();
        }).method_46434(contentLeft + buttonWidth + sideGap, y, buttonWidth, 20).method_46431();
        this.method_37063(importButton);

        y += 24;
        class_4185 delete = class_4185.method_46430(class_2561.method_43471("chatfilter.button.profile_delete"), btn -> {
            String result = ConfigHandler.deleteProfile(this.currentProfileName);
            this.setStatus(class_2561.method_43471(result), this.isErrorResult(result) ? 0xFF5555 : 0x55FF55);
            // The name stays in currentProfileName after deletion, so the rebuilt field still
            // shows the deleted name.
            this.method_25426();
        }).method_46434(contentLeft, y, contentWidth, 20).method_46431();
        this.method_37063(delete);

        y += 30;
        // Queried again on every rebuild, so the list reflects changes made by the actions above.
        List<String> profiles = ConfigHandler.listProfiles();
        int closeY = panelBottom - 22;
        int listBottom = closeY - 10;
        // Rows of 24 px fit between y and 10 px above the back button; for example, y 200 and
        // listBottom 306 give 4 rows, and 6 profiles then overflow to 3 visible rows with a
        // maximum offset of 3.
        int maxRows = Math.max(1, (listBottom - y) / 24);
        boolean overflow = profiles.size() > maxRows;
        if (overflow) maxRows = Math.max(1, maxRows - 1);
        int visibleRows = maxRows;
        int maxOffset = Math.max(0, profiles.size() - visibleRows);
        this.listOffset = Math.min(this.listOffset, maxOffset);

        if (profiles.isEmpty()) {
            class_4185 empty = class_4185.method_46430(class_2561.method_43471("chatfilter.profile.none"), btn -> {
            }).method_46434(contentLeft, y, contentWidth, 20).method_46431();
            this.method_37063(empty);
        } else {
            for (int i = this.listOffset; i < Math.min(profiles.size(), this.listOffset + visibleRows); i++) {
                // Effectively final per iteration, so each selector lambda captures its own name.
                String profile = profiles.get(i);
                // An exact string match with the current name switches this entry to the
                // selected-style label.
                boolean selected = profile.equals(this.currentProfileName);
                class_2561 label = selected
                        ? class_2561.method_43469("chatfilter.profile.selected", profile)
                        : class_2561.method_43470(profile);
                class_4185 selector = class_4185.method_46430(label, btn -> {
                    // Rebuilding after the assignment recreates the text field with the chosen
                    // name in it.
                    this.currentProfileName = profile;
                    this.method_25426();
                }).method_46434(contentLeft, y, contentWidth, 20).method_46431();
                this.method_37063(selector);
                y += 24;
            }

            if (overflow) {
                int pagerWidth = (contentWidth - sideGap) / 2;
                class_4185 pageUp = class_4185.method_46430(class_2561.method_43471("chatfilter.button.page_up"), btn -> {
                    if (this.listOffset > 0) {
                        this.listOffset--;
                        this.method_25426();
                    }
                }).method_46434(contentLeft, y + 2, pagerWidth, 20).method_46431();
                this.method_37063(pageUp);

                class_4185 pageDown = class_4185.method_46430(class_2561.method_43471("chatfilter.button.page_down"), btn -> {
                    // Uses the visibleRows captured at build time, matching the offset clamp
                    // applied during the build.
                    int localMaxOffset = Math.max(0, profiles.size() - visibleRows);
                    if (this.listOffset < localMaxOffset) {
                        this.listOffset++;
                        this.method_25426();
                    }
                }).method_46434(contentLeft + pagerWidth + sideGap, y + 2, pagerWidth, 20).method_46431();
                this.method_37063(pageDown);
            }
        }

        class_4185 back = class_4185.method_46430(class_2561.method_43471("chatfilter.button.back"), btn -> {
            this.method_25419();
        }).method_46434(contentLeft, closeY, contentWidth, 20).method_46431();
        this.method_37063(back);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int panelLeft = this.panelLeft();
        int panelRight = panelLeft + this.panelWidth();
        int contentLeft = panelLeft + CONTENT_PADDING;
        int contentWidth = panelRight - panelLeft - CONTENT_PADDING * 2;
        class_2561 infoText = class_2561.method_43471("chatfilter.screen.profiles.info");
        int infoHeight = UiStyles.infoBoxHeight(this.field_22793, infoText, contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT, 8);

        UiStyles.drawScreenChrome(context, this.field_22789, this.field_22790);
        UiStyles.drawPanel(context, panelLeft, PANEL_TOP, panelRight, this.field_22790 - PANEL_BOTTOM_MARGIN);
        UiStyles.drawHeader(context, this.field_22793, this.field_22785, class_2561.method_43471("chatfilter.screen.profiles.subtitle"), this.field_22789);
        UiStyles.drawInfoBox(context, contentLeft, PANEL_TOP + 24, contentLeft + contentWidth, PANEL_TOP + 24 + infoHeight);
        UiStyles.drawWrappedText(context, this.field_22793, infoText, contentLeft + 12, PANEL_TOP + 24 + 8,
                contentWidth - 24, UiStyles.TEXT_SECONDARY, UiStyles.TEXT_LINE_HEIGHT);
        // Label is drawn 12 px below the info box, 8 px above the text field placed by the build
        // method.
        context.method_51439(this.field_22793, class_2561.method_43471("chatfilter.field.profile_name"), contentLeft, PANEL_TOP + 24 + infoHeight + 12, UiStyles.TEXT_SECONDARY, false);
        // Status colour gets full alpha, and the text is centred below the panel.
        context.method_27534(this.field_22793, this.statusMessage, this.field_22789 / 2, this.field_22790 - 16, 0xFF000000 | this.statusColor);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        // Returns to the parent only; unlike the mailbox screen, nothing is saved or refreshed on
        // close.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    private void setStatus(class_2561 text, int color) {
        this.statusMessage = text;
        this.statusColor = color;
    }

    private boolean isErrorResult(String key) {
        // Classifies the key by suffix alone: a key ending in "_failed", "_invalid", "_missing" or
        // "_empty" shows red (0xFF5555), and any other key shows green.
        return key.endsWith("_failed") || key.endsWith("_invalid") || key.endsWith("_missing") || key.endsWith("_empty");
    }

    private int panelLeft() {
        return this.field_22789 / 2 - this.panelHalfWidth();
    }

    private int panelWidth() {
        return this.panelHalfWidth() * 2;
    }

    /**
     * Same clamp as the other screens with a cap of 190: half the screen minus 8 px, kept within
     * 150..190.
     */
    private int panelHalfWidth() {
        return Math.max(150, Math.min(MAX_PANEL_HALF_WIDTH, this.field_22789 / 2 - 8));
    }
}
