/*
 * Lists the configured mailboxes as a pageable column of edit and delete button pairs inside a
 * centred panel, with settings, add and close buttons pinned to the panel bottom. Panel geometry
 * and the info-box height are computed in the build method to place buttons and again in the paint
 * method to draw the panel, info box and labels, so both must use the same constants. Each change
 * to the mailbox list or the scroll offset rebuilds every widget by calling the build method
 * again, and the scroll offset and status message are fields, so they survive those rebuilds.
 * Deleting, adding and closing persist through ConfigHandler.save, and deleting or closing also
 * refreshes the visible chat.
 */
package chatfilter.client.gui;

import chatfilter.client.ChatFilterClient;
import chatfilter.config.ConfigHandler;
import chatfilter.model.Mailbox;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Main mailbox manager screen.
 */
@Environment(EnvType.CLIENT)
public class FilterSettingsScreen extends class_437 {
    /**
     * Upper bound for half the panel width; panelHalfWidth clamps the half width between 150 and
     * this value.
     */
    private static final int MAX_PANEL_HALF_WIDTH = 202;
    private static final int PANEL_TOP = 34;
    private static final int PANEL_BOTTOM_MARGIN = 24;
    private static final int CONTENT_PADDING = 14;

    private final class_437 parent;
    /**
     * Status line drawn centred near the bottom of the screen; it starts empty and is replaced
     * only through setStatus.
     */
    private class_2561 statusMessage = class_2561.method_43473();
    /**
     * Plain RGB with no alpha; the paint method ORs in full opacity before drawing.
     */
    private int statusColor = 0xAAAAAA;
    /**
     * Absolute index of the first mailbox shown; each rebuild clamps it, so a shrinking list
     * cannot leave it past the end.
     */
    private int mailboxScrollOffset = 0;

    public FilterSettingsScreen(class_437 parent) {
        super(class_2561.method_43471("chatfilter.screen.tabs.title"));
        this.parent = parent;
    }

    /** Builds mailbox-management controls and pagination buttons. */
    @Override
    protected void method_25426() {
        // Removes the previous widgets first, so the repeated rebuilds triggered by button
        // handlers do not stack duplicate buttons.
        this.method_37067();
        int panelLeft = this.panelLeft();
        int panelRight = panelLeft + this.panelWidth();
        int panelBottom = this.field_22790 - PANEL_BOTTOM_MARGIN;
        int contentLeft = panelLeft + CONTENT_PADDING;
        int contentWidth = panelRight - panelLeft - CONTENT_PADDING * 2;
        int sideGap = 8;

        class_2561 infoText = class_2561.method_43471("chatfilter.screen.tabs.info");
        // Same call as in the paint method, so the list starts below the info box drawn there; the
        // width minus 24 matches the 12 px text inset on each side.
        int infoHeight = UiStyles.infoBoxHeight(this.field_22793, infoText, contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT, 8);
        // The info box starts 24 px below the panel top, and the extra 18 px leaves room for the
        // mailboxes label painted 6 px below the box.
        int listTop = PANEL_TOP + 24 + infoHeight + 18;
        // Bottom controls are stacked upward from the panel bottom in 24 px steps: close at -22,
        // add at -46 and settings at -70.
        int settingsY = panelBottom - 70;
        int addY = panelBottom - 46;
        int closeY = panelBottom - 22;
        int listBottom = settingsY - 8;
        // Each row takes 24 px, a 20 px button plus a 4 px gap; for example, listTop 120 and
        // listBottom 300 give 180 px and 7 rows, and the floor of 24 keeps at least one row on
        // short screens.
        int availableListHeight = Math.max(24, listBottom - listTop);
        int maxVisibleRows = Math.max(1, availableListHeight / 24);
        // When the list does not fit, one row is given up for the page up and page down pair
        // placed just below the last row; for example, 7 fitting rows and 10 mailboxes give 6
        // visible rows and a maximum offset of 4.
        boolean overflow = ConfigHandler.mailboxes.size() > maxVisibleRows;
        if (overflow) maxVisibleRows = Math.max(1, maxVisibleRows - 1);
        int visibleRows = maxVisibleRows;
        int maxOffset = Math.max(0, ConfigHandler.mailboxes.size() - maxVisibleRows);
        // Pulls the offset back when the list has shrunk, such as after a delete, so the last page
        // stays full.
        this.mailboxScrollOffset = Math.min(this.mailboxScrollOffset, maxOffset);

        int y = listTop;
        if (ConfigHandler.mailboxes.isEmpty()) {
            // Placeholder button with a no-op action, used only to show the empty message in the
            // list slot.
            class_4185 emptyButton = class_4185.method_46430(class_2561.method_43471("chatfilter.mailbox.none"), btn -> {
            }).method_46434(contentLeft, y, contentWidth, 20).method_46431();
            this.method_37063(emptyButton);
        } else {
            // Delete width is the label width plus 8 px on each side, clamped to 76..110; the edit
            // button takes the rest of the row after the gap.
            int deleteWidth = UiStyles.buttonWidth(this.field_22793, class_2561.method_43471("chatfilter.button.delete"), 8, 76, 110);
            int editWidth = contentWidth - deleteWidth - sideGap;
            int deleteX = contentLeft + editWidth + sideGap;
            for (int i = this.mailboxScrollOffset; i < Math.min(ConfigHandler.mailboxes.size(), this.mailboxScrollOffset + visibleRows); i++) {
                // Effectively final copy for the lambdas; it is the absolute list index, not the
                // row number.
                final int index = i;
                Mailbox mailbox = ConfigHandler.mailboxes.get(index);
                // Label shows the display name and rule count; clicking opens the editor for this
                // index with this screen as its parent.
                class_4185 edit = class_4185.method_46430(
                        class_2561.method_43469("chatfilter.mailbox.summary", mailbox.displayName(), mailbox.rules.size()),
                        btn -> this.field_22787.method_1507(new MailboxEditorScreen(this, index))).method_46434(contentLeft, y, editWidth, 20).method_46431();
                this.method_37063(edit);

                class_4185 delete = class_4185.method_46430(class_2561.method_43471("chatfilter.button.delete"), btn -> {
                    // Removes by the index captured at build time, which stays valid because every
                    // rebuild captures the indices again.
                    ConfigHandler.mailboxes.remove(index);
                    // Keeps at least one mailbox: deleting the last one replaces it with a new
                    // mailbox carrying the translated default name.
                    if (ConfigHandler.mailboxes.isEmpty()) {
                        ConfigHandler.mailboxes.add(new Mailbox(class_2561.method_43471(
                                "chatfilter.default.mailbox").getString()));
                    }
                    ConfigHandler.save();
                    ChatFilterClient.refreshVisibleChat();
                    this.setStatus(class_2561.method_43471("chatfilter.status.mailbox_deleted"), 0x55FF55);
                    // Rebuild so row indices and the scroll clamp reflect the shorter list.
                    this.method_25426();
                }).method_46434(deleteX, y, deleteWidth, 20).method_46431();
                this.method_37063(delete);
                y += 24;
            }

            if (overflow) {
                // The two pager buttons split the row around sideGap; with an odd remainder,
                // integer division leaves 1 px unused.
                int pagerWidth = (contentWidth - sideGap) / 2;
                class_4185 pageUp = class_4185.method_46430(class_2561.method_43471("chatfilter.button.page_up"), btn -> {
                    // Stops at zero and skips the rebuild when already at the top.
                    if (this.mailboxScrollOffset > 0) {
                        this.mailboxScrollOffset--;
                        this.method_25426();
                    }
                }).method_46434(contentLeft, y + 2, pagerWidth, 20).method_46431();
                this.method_37063(pageUp);

                class_4185 pageDown = class_4185.method_46430(class_2561.method_43471("chatfilter.button.page_down"), btn -> {
                    // Uses the visibleRows captured at build time, so this limit matches the
                    // maxOffset clamp applied during the build.
                    int maxVisibleOffset = Math.max(0, ConfigHandler.mailboxes.size() - visibleRows);
                    if (this.mailboxScrollOffset < maxVisibleOffset) {
                        this.mailboxScrollOffset++;
                        this.method_25426();
                    }
                }).method_46434(contentLeft + pagerWidth + sideGap, y + 2, pagerWidth, 20).method_46431();
                this.method_37063(pageDown);
            }
        }

        class_4185 settings = class_4185.method_46430(class_2561.method_43471("chatfilter.button.settings"), btn -> {
            this.field_22787.method_1507(new SettingsHubScreen(this));
        }).method_46434(contentLeft, settingsY, contentWidth, 20).method_46431();
        this.method_37063(settings);

        class_4185 add = class_4185.method_46430(class_2561.method_43471("chatfilter.button.add_mailbox"), btn -> {
            // The new mailbox is appended and saved before its editor opens, so size minus one is
            // its index.
            ConfigHandler.mailboxes.add(new Mailbox(class_2561.method_43471(
                    "chatfilter.default.mailbox").getString()));
            ConfigHandler.save();
            this.field_22787.method_1507(new MailboxEditorScreen(this, ConfigHandler.mailboxes.size() - 1));
        }).method_46434(contentLeft, addY, contentWidth, 20).method_46431();
        this.method_37063(add);

        class_4185 close = class_4185.method_46430(class_2561.method_43471("chatfilter.button.close"), btn -> {
            // Takes the same save, refresh and return path as closing the screen by any other
            // route.
            this.method_25419();
        }).method_46434(contentLeft, closeY, contentWidth, 20).method_46431();
        this.method_37063(close);
    }

    /** Paints mailbox list chrome, overview text, and status feedback. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Recomputes the build-time geometry so the drawn panel and info box line up with the
        // buttons.
        int panelLeft = this.panelLeft();
        int panelRight = panelLeft + this.panelWidth();
        int contentLeft = panelLeft + CONTENT_PADDING;
        int contentWidth = panelRight - panelLeft - CONTENT_PADDING * 2;
        class_2561 infoText = class_2561.method_43471("chatfilter.screen.tabs.info");
        int infoHeight = UiStyles.infoBoxHeight(this.field_22793, infoText, contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT, 8);

        UiStyles.drawScreenChrome(context, this.field_22789, this.field_22790);
        UiStyles.drawPanel(context, panelLeft, PANEL_TOP, panelRight, this.field_22790 - PANEL_BOTTOM_MARGIN);
        UiStyles.drawHeader(context, this.field_22793, this.field_22785, class_2561.method_43471("chatfilter.screen.tabs.subtitle"), this.field_22789);
        UiStyles.drawInfoBox(context, contentLeft, PANEL_TOP + 24, contentLeft + contentWidth, PANEL_TOP + 24 + infoHeight);
        UiStyles.drawWrappedText(context, this.field_22793, infoText, contentLeft + 12, PANEL_TOP + 24 + 8,
                contentWidth - 24, UiStyles.TEXT_SECONDARY, UiStyles.TEXT_LINE_HEIGHT);
        // Label sits 6 px below the info box, inside the 18 px gap the build method leaves before
        // the list.
        context.method_51439(this.field_22793, class_2561.method_43471("chatfilter.field.mailboxes"),
                contentLeft, PANEL_TOP + 24 + infoHeight + 6, UiStyles.TEXT_SECONDARY, false);

        // Status is drawn centred 16 px above the bottom edge, below the panel, which ends 24 px
        // up; the colour is given full alpha.
        context.method_27534(this.field_22793, this.statusMessage, this.field_22789 / 2, this.field_22790 - 16, 0xFF000000 | this.statusColor);
        // Called last so the buttons are drawn over the panel.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /** Saves config, refreshes the visible chat, and returns to the parent screen. */
    @Override
    public void method_25419() {
        // Persists the current mailbox list and refreshes chat before leaving.
        ConfigHandler.save();
        ChatFilterClient.refreshVisibleChat();
        // The client reference is guarded, so closing with no client does nothing beyond saving
        // and refreshing.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    private void setStatus(class_2561 text, int color) {
        this.statusMessage = text;
        this.statusColor = color;
    }

    private int panelLeft() {
        return this.field_22789 / 2 - this.panelHalfWidth();
    }

    private int panelWidth() {
        return this.panelHalfWidth() * 2;
    }

    /**
     * Half width is half the screen minus an 8 px margin, capped at 202 and floored at 150; a 320
     * px screen gives 152, a 600 px screen 202, and a 250 px screen 150, which makes the panel
     * wider than the screen.
     */
    private int panelHalfWidth() {
        return Math.max(150, Math.min(MAX_PANEL_HALF_WIDTH, this.field_22789 / 2 - 8));
    }
}
