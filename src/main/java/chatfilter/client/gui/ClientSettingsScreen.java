/*
 * Edits the shared ConfigHandler.settings object across three pages: toggles and cycles write into
 * it directly, while the numeric text fields are parsed and range-checked only when persistInputs
 * runs. Each change handler persists the typed numbers first, then applies its change, saves,
 * refreshes the visible chat and calls method_25426 again. That call recreates every element from
 * the current settings, so each rebuild shows the stored values. method_25394 draws the panel, the
 * status line and the page's fixed labels, and their y offsets are computed apart from the build
 * methods, so the two must stay in step. The page index and the status message survive rebuilds,
 * but the text-field references do not.
 */
package chatfilter.client.gui;

import chatfilter.client.ChatFilterClient;
import chatfilter.config.ClientSettings;
import chatfilter.config.ConfigHandler;

import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class ClientSettingsScreen extends class_437 {
    /**
     * Upper clamp used in panelHalfWidth, so the panel is never wider than 380.
     */
    private static final int MAX_PANEL_HALF_WIDTH = 190;
    private static final int PANEL_TOP = 34;
    /**
     * Distance from the screen bottom to the panel's lower edge; the save/restore row (height -
     * 54) and the back row (height - 28) lie below it.
     */
    private static final int PANEL_BOTTOM_MARGIN = 62;
    private static final int CONTENT_PADDING = 14;
    private static final int PAGE_GENERAL = 0;
    private static final int PAGE_NOTIFICATIONS = 1;
    private static final int PAGE_APPEARANCE = 2;

    private final class_437 parent;
    private int page = PAGE_GENERAL;
    /**
     * Kept across rebuilds, so a parse error stays visible until a later persist or restore
     * replaces it.
     */
    private class_2561 statusMessage = class_2561.method_43473();
    /**
     * RGB only; method_25394 ORs in 0xFF000000 so the top byte is full when it draws.
     */
    private int statusColor = 0xAAAAAA;

    /**
     * Text fields of the page being built; those of other pages are null, which parseIntField
     * treats as nothing to store.
     */
    private class_342 maxGlobalMessagesBox;
    private class_342 maxMailboxMessagesBox;
    private class_342 tabHeightBox;
    private class_342 tabPaddingBox;
    private class_342 tabSpacingBox;
    private class_342 tabXOffsetBox;
    private class_342 tabOpenOffsetBox;
    private class_342 tabClosedOffsetBox;

    public ClientSettingsScreen(class_437 parent) {
        super(class_2561.method_43471("chatfilter.screen.options.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // This method runs again after every toggle, cycle, save, restore and page switch, so
        // everything below is recreated from the current page and settings.
        method_37067();
        // Only the shown page's fields are persisted.
        maxGlobalMessagesBox = maxMailboxMessagesBox = tabHeightBox = tabPaddingBox = null;
        tabSpacingBox = tabXOffsetBox = tabOpenOffsetBox = tabClosedOffsetBox = null;
        int cx = field_22789 / 2;
        int topButtonY = 40;
        int closeY = field_22790 - 54;
        int contentLeft = panelLeft() + CONTENT_PADDING;
        int contentWidth = panelWidth() - CONTENT_PADDING * 2;
        // Tab width is the widest of the three labels, each measured within 116..132 and clamped
        // again to that range; the current page's label uses the wrapped "selected" form, so the
        // measured width can change between pages.
        int pageButtonWidth = Math.max(116, Math.min(132,
            Math.max(UiStyles.buttonWidth(field_22793, pageLabel(PAGE_GENERAL), 12, 116, 132),
                Math.max(UiStyles.buttonWidth(field_22793, pageLabel(PAGE_NOTIFICATIONS), 12, 116, 132),
                    UiStyles.buttonWidth(field_22793, pageLabel(PAGE_APPEARANCE), 12, 116, 132)))));
        // Save and restore share the width of the wider label (150..170), so the pair sits
        // symmetric about cx with a 20 px gap between them.
        int saveButtonWidth = Math.max(
            UiStyles.buttonWidth(field_22793, class_2561.method_43471("chatfilter.button.save_values"), 12, 150, 170),
            UiStyles.buttonWidth(field_22793, class_2561.method_43471("chatfilter.button.restore_defaults"), 12, 150, 170));

        int tabGap = 6;
        // Tabs shrink to fit the content area: a 380 panel gives contentWidth 352 and tabWidth
        // (352 - 12) / 3 = 113, so the tabs become 113 even though the minimum above is 116; a 300
        // panel gives 86.
        int tabWidth = Math.max(72, (contentWidth - tabGap * 2) / 3);
        pageButtonWidth = Math.min(pageButtonWidth, tabWidth);
        // The row is centred on cx: with 113-wide tabs tabsTotal is 351, so startX = cx - 175.
        int tabsTotal = pageButtonWidth * 3 + tabGap * 2;
        int startX = cx - tabsTotal / 2;

        method_37063(class_4185.method_46430(pageLabel(PAGE_GENERAL), b -> switchPage(PAGE_GENERAL))
            .method_46434(startX, topButtonY, pageButtonWidth, 20)
            .method_46431());
        method_37063(class_4185.method_46430(pageLabel(PAGE_NOTIFICATIONS), b -> switchPage(PAGE_NOTIFICATIONS))
            .method_46434(startX + pageButtonWidth + tabGap, topButtonY, pageButtonWidth, 20)
            .method_46431());
        method_37063(class_4185.method_46430(pageLabel(PAGE_APPEARANCE), b -> switchPage(PAGE_APPEARANCE))
            .method_46434(startX + (pageButtonWidth + tabGap) * 2, topButtonY, pageButtonWidth, 20)
            .method_46431());

        // Any page value other than 0 or 1 builds the appearance page.
        if (page == PAGE_GENERAL) {
            buildGeneralPage(cx, contentLeft, contentWidth);
        } else if (page == PAGE_NOTIFICATIONS) {
            buildNotificationPage(cx, contentLeft, contentWidth);
        } else {
            buildAppearancePage(cx, contentLeft, contentWidth);
        }

        // Save still writes the config when some fields fail: valid values are stored and invalid
        // ones keep their old setting. The rebuild then refills every field from settings, so
        // rejected text is replaced by the stored value while the error stays in the status line.
        class_4185 saveButton = class_4185.method_46430(class_2561.method_43471("chatfilter.button.save_values"), b -> {
            persistInputs();
            ConfigHandler.save();
            ChatFilterClient.refreshVisibleChat();
            method_25426();
        }).method_46434(cx - saveButtonWidth - 10, closeY, saveButtonWidth, 20).method_46431();
        method_37063(saveButton);

        // Restore skips persistInputs, so text typed on the page is dropped. Handlers built
        // earlier captured the old settings object, which is why the rebuild follows the swap.
        class_4185 restoreDefaultsButton = class_4185.method_46430(class_2561.method_43471("chatfilter.button.restore_defaults"), b -> {
            ConfigHandler.config.settings = new ClientSettings();
            // Point the alias at the same new instance, since the build methods and handlers read
            // ConfigHandler.settings rather than config.settings.
            ConfigHandler.settings = ConfigHandler.config.settings;
            statusMessage = class_2561.method_43471("chatfilter.status.defaults_loaded");
            statusColor = 0x55FF55;
            ConfigHandler.save();
            ChatFilterClient.refreshVisibleChat();
            method_25426();
        }).method_46434(cx + 10, closeY, saveButtonWidth, 20).method_46431();
        method_37063(restoreDefaultsButton);

        // Back goes through method_25419, which also persists and saves.
        class_4185 back = class_4185.method_46430(class_2561.method_43471("chatfilter.button.back"), b -> method_25419())
            .method_46434(cx - 100, field_22790 - 28, 200, 20)
            .method_46431();
        method_37063(back);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Order matters: chrome, panel, header, status and page labels come first, and super's
        // method_25394 runs last so whatever it draws lies over them.
        UiStyles.drawScreenChrome(context, field_22789, field_22790);
        UiStyles.drawPanel(context, panelLeft(), PANEL_TOP, panelLeft() + panelWidth(), field_22790 - PANEL_BOTTOM_MARGIN);
        UiStyles.drawHeader(context, field_22793, field_22785, pageDescription(), field_22789);

        context.method_27534(field_22793, statusMessage, field_22789 / 2, field_22790 - 66, 0xFF000000 | statusColor);

        renderStaticLabels(context);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        // Leaving persists and saves, so typed numbers are kept without pressing save; the parent
        // is only passed to method_1507 when field_22787 is non-null.
        persistInputs();
        ConfigHandler.save();
        ChatFilterClient.refreshVisibleChat();
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    private void buildGeneralPage(int cx, int contentLeft, int contentWidth) {
        ClientSettings settings = ConfigHandler.settings;
        // Widgets start 14 px below the intro box, whose height topInfoBottom computes with the
        // same formula drawTopInfoBox uses when drawing.
        int y = topInfoBottom("chatfilter.options.general.subheader", contentWidth) + 14;
        // The handler stores the negation of the value read here; that value is current because
        // every click rebuilds the page.
        addToggle(cx, y, "chatfilter.option.show_tabs_when_chat_closed", settings.showTabsWhenChatClosed, value -> settings.showTabsWhenChatClosed = value);
        y += 24;
        addToggle(cx, y, "chatfilter.option.hide_empty_mailboxes", settings.hideEmptyMailboxes, value -> settings.hideEmptyMailboxes = value);
        y += 24;
        addToggle(cx, y, "chatfilter.option.filter_active_mailbox", settings.filterChatWhenMailboxActive, value -> settings.filterChatWhenMailboxActive = value);
        y += 24;
        addToggle(cx, y, "chatfilter.option.restore_messages_on_switch", settings.restoreMessagesOnTabSwitch, value -> settings.restoreMessagesOnTabSwitch = value);
        // The extra 42 + 40 leaves room for the 40-tall history box that renderStaticLabels draws
        // at boxTop + boxHeight + 110; the first field lands at 72 + boxHeight + 168.
        y += 42;
        int historyInfoHeight = 40;
        y += historyInfoHeight;
        // Fields are right-aligned, starting 90 px in from the content's right edge and 80 wide;
        // their labels are drawn separately at the left edge.
        maxGlobalMessagesBox = addNumberField(contentLeft + contentWidth - 90, y, 80, Integer.toString(settings.maxGlobalMessages), "chatfilter.field.global_history_short");
        y += 28;
        maxMailboxMessagesBox = addNumberField(contentLeft + contentWidth - 90, y, 80, Integer.toString(settings.maxMailboxMessages), "chatfilter.field.mailbox_history_short");
    }

    /**
     * This page only has toggles, so every field reference stays null and persistInputs finds
     * nothing to parse here.
     */
    private void buildNotificationPage(int cx, int contentLeft, int contentWidth) {
        ClientSettings settings = ConfigHandler.settings;
        int y = topInfoBottom("chatfilter.options.notifications.subheader", contentWidth) + 14;
        addToggle(cx, y, "chatfilter.option.show_unread_counter", settings.showUnreadCounter, value -> settings.showUnreadCounter = value);
        y += 24;
        addToggle(cx, y, "chatfilter.option.notify_inactive_only", settings.notificationsOnlyForInactiveMailboxes, value -> settings.notificationsOnlyForInactiveMailboxes = value);
        y += 24;
        addToggle(cx, y, "chatfilter.option.notify_actionbar", settings.notifyInActionBar, value -> settings.notifyInActionBar = value);
        y += 24;
        addToggle(cx, y, "chatfilter.option.notify_chat", settings.notifyInChat, value -> settings.notifyInChat = value);
    }

    private void buildAppearancePage(int cx, int contentLeft, int contentWidth) {
        ClientSettings settings = ConfigHandler.settings;
        int y = topInfoBottom("chatfilter.options.appearance.subheader", contentWidth) + 14;
        // Each cycle shows the key of the current value; its action steps to the next value before
        // the handler saves and rebuilds.
        addCycle(cx, y, "chatfilter.option.color_theme", currentThemeName(settings), () -> applyNextTheme(settings));
        y += 30;
        addCycle(cx, y, "chatfilter.option.tab_alignment", currentAlignmentName(settings), () -> applyNextAlignment(settings));
        y += 24;
        addCycle(cx, y, "chatfilter.option.tab_vertical_position", currentVerticalPositionName(settings), () -> applyNextVerticalPosition(settings));
        // The 30 + 24 + 34 steps put the first field at 72 + boxHeight + 174, the same startY that
        // renderStaticLabels uses for the matching labels.
        y += 34;

        int fieldX = contentLeft + contentWidth - 90;
        tabHeightBox = addNumberField(fieldX, y, 80, Integer.toString(settings.tabHeight), "chatfilter.field.tab_height_short");
        y += 28;
        tabPaddingBox = addNumberField(fieldX, y, 80, Integer.toString(settings.tabPadding), "chatfilter.field.tab_padding_short");
        y += 28;
        tabSpacingBox = addNumberField(fieldX, y, 80, Integer.toString(settings.tabSpacing), "chatfilter.field.tab_spacing_short");
        y += 28;
        tabXOffsetBox = addNumberField(fieldX, y, 80, Integer.toString(settings.tabXOffset), "chatfilter.field.tab_x_offset_short");
        y += 28;
        tabOpenOffsetBox = addNumberField(fieldX, y, 80, Integer.toString(settings.tabYOffsetChatOpen), "chatfilter.field.tab_y_open_short");
        y += 28;
        tabClosedOffsetBox = addNumberField(fieldX, y, 80, Integer.toString(settings.tabYOffsetChatClosed), "chatfilter.field.tab_y_closed_short");
    }

    /**
     * Uses &= rather than && so each field is still parsed after an earlier one fails. Valid
     * values are written at once, and each failure overwrites the status, so the last failing
     * field's message is shown. For example, tab height "20" is outside 10..18 and is not stored,
     * the status names that field, and the other five valid values are stored. The success message
     * appears only when all fields pass.
     */
    private void persistInputs() {
        ClientSettings settings = ConfigHandler.settings;
        boolean ok = true;
        ok &= parseIntField(maxGlobalMessagesBox, value -> settings.maxGlobalMessages = value, 50, 1000, "chatfilter.field.global_history");
        ok &= parseIntField(maxMailboxMessagesBox, value -> settings.maxMailboxMessages = value, 20, 500, "chatfilter.field.mailbox_history");
        ok &= parseIntField(tabHeightBox, value -> settings.tabHeight = value, 10, 18, "chatfilter.field.tab_height");
        ok &= parseIntField(tabPaddingBox, value -> settings.tabPadding = value, 3, 12, "chatfilter.field.tab_padding");
        ok &= parseIntField(tabSpacingBox, value -> settings.tabSpacing = value, 0, 12, "chatfilter.field.tab_spacing");
        ok &= parseIntField(tabXOffsetBox, value -> settings.tabXOffset = value, -200, 200, "chatfilter.field.tab_x_offset");
        ok &= parseIntField(tabOpenOffsetBox, value -> settings.tabYOffsetChatOpen = value, 20, 60, "chatfilter.field.tab_y_open");
        ok &= parseIntField(tabClosedOffsetBox, value -> settings.tabYOffsetChatClosed = value, 16, 50, "chatfilter.field.tab_y_closed");
        if (ok) {
            statusMessage = class_2561.method_43471("chatfilter.status.values_saved");
            statusColor = 0x55FF55;
        }
    }

    /**
     * A null field returns true and leaves the status alone. Text is trimmed, so " 12 " parses as
     * 12. Empty text, non-numeric text and values outside the inclusive [min, max] each set their
     * own error key with colour 0xFF5555 and store nothing. The consumer runs only for accepted
     * values.
     */
    private boolean parseIntField(class_342 field, IntConsumer consumer, int min, int max, String labelKey) {
        if (field == null) return true;
        String text = field.method_1882().trim();
        if (text.isEmpty()) {
            statusMessage = class_2561.method_43469("chatfilter.status.field_empty", class_2561.method_43471(labelKey));
            statusColor = 0xFF5555;
            return false;
        }
        try {
            int value = Integer.parseInt(text);
            if (value < min || value > max) {
                // min and max go in as format arguments so the message can show the allowed range.
                statusMessage = class_2561.method_43469("chatfilter.status.field_range", class_2561.method_43471(labelKey), min, max);
                statusColor = 0xFF5555;
                return false;
            }
            consumer.accept(value);
            return true;
        } catch (NumberFormatException ex) {
            statusMessage = class_2561.method_43469("chatfilter.status.field_number", class_2561.method_43471(labelKey));
            statusColor = 0xFF5555;
            return false;
        }
    }

    /**
     * Fills the new field with the current value and registers it through method_37063; the
     * returned reference is what persistInputs reads later.
     */
    private class_342 addNumberField(int x, int y, int width, String value, String labelKey) {
        class_342 field = new class_342(field_22793, x, y, width, 20, class_2561.method_43471(labelKey));
        field.method_1880(5);
        field.method_1852(value);
        method_37063(field);
        return field;
    }

    /**
     * The row is at most 320 wide (otherwise the content width) and centred on cx. The handler
     * persists typed numbers first, because the rebuild at the end refills fields from settings
     * and would otherwise drop unsaved edits.
     */
    private void addToggle(int cx, int y, String labelKey, boolean value, Consumer<Boolean> consumer) {
        int buttonWidth = Math.min(320, panelWidth() - CONTENT_PADDING * 2);
        class_4185 button = class_4185.method_46430(class_2561.method_43469("chatfilter.label.toggle",
                class_2561.method_43471(labelKey),
                value ? class_2561.method_43471("chatfilter.common.on") : class_2561.method_43471("chatfilter.common.off")), b -> {
            persistInputs();
            consumer.accept(!value);
            ConfigHandler.save();
            ChatFilterClient.refreshVisibleChat();
            method_25426();
        }).method_46434(cx - buttonWidth / 2, y, buttonWidth, 20).method_46431();
        method_37063(button);
    }

    /**
     * Same flow as addToggle, with a Runnable in place of the flip; valueKey is translated for the
     * label.
     */
    private void addCycle(int cx, int y, String labelKey, String valueKey, Runnable action) {
        int buttonWidth = Math.min(320, panelWidth() - CONTENT_PADDING * 2);
        class_4185 button = class_4185.method_46430(class_2561.method_43469("chatfilter.label.cycle", class_2561.method_43471(labelKey), class_2561.method_43471(valueKey)), b -> {
            persistInputs();
            action.run();
            ConfigHandler.save();
            ChatFilterClient.refreshVisibleChat();
            method_25426();
        }).method_46434(cx - buttonWidth / 2, y, buttonWidth, 20).method_46431();
        method_37063(button);
    }

    /**
     * Persists before changing page because the rebuild nulls this page's field references, so any
     * edit not parsed now would be lost; rejected values stay unstored and their error remains in
     * the status.
     */
    private void switchPage(int nextPage) {
        persistInputs();
        page = nextPage;
        method_25426();
    }

    /**
     * Recomputes positions from the same box top of 72 and the same intro height as the build
     * methods; any change to the step sizes there must be mirrored here.
     */
    private void renderStaticLabels(class_332 context) {
        int cx = field_22789 / 2;
        int contentLeft = panelLeft() + CONTENT_PADDING;
        int contentWidth = panelWidth() - CONTENT_PADDING * 2;
        int boxTop = 72;

        if (page == PAGE_GENERAL) {
            int boxHeight = drawTopInfoBox(context, cx, contentLeft, contentWidth, class_2561.method_43471("chatfilter.options.general.header"), class_2561.method_43471("chatfilter.options.general.subheader"));
            // The history box begins just after the fourth toggle, which ends at boxTop +
            // boxHeight + 106.
            int generalValuesTop = boxTop + boxHeight + 110;
            UiStyles.drawInfoBox(context, contentLeft, generalValuesTop, contentLeft + contentWidth, generalValuesTop + 40);
            context.method_27534(field_22793, class_2561.method_43471("chatfilter.options.history.header"), cx, generalValuesTop + 6, UiStyles.TEXT_PRIMARY);
            UiStyles.drawWrappedText(context, field_22793, class_2561.method_43471("chatfilter.options.history.subheader"), contentLeft + 12, generalValuesTop + 18, contentWidth - 24, UiStyles.TEXT_SECONDARY, UiStyles.TEXT_LINE_HEIGHT);
            // Labels sit 8 px above their fields, which are built at generalValuesTop + 58 and +
            // 86.
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.global_history"), contentLeft, generalValuesTop + 50, UiStyles.TEXT_SECONDARY, false);
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.mailbox_history"), contentLeft, generalValuesTop + 78, UiStyles.TEXT_SECONDARY, false);
            return;
        }

        if (page == PAGE_NOTIFICATIONS) {
            int introHeight = drawTopInfoBox(context, cx, contentLeft, contentWidth, class_2561.method_43471("chatfilter.options.notifications.header"), class_2561.method_43471("chatfilter.options.notifications.subheader"));
            class_2561 compat1 = class_2561.method_43471("chatfilter.options.compatibility.subheader");
            class_2561 compat2 = class_2561.method_43471("chatfilter.options.compatibility.subheader2");
            int compatTop = boxTop + introHeight + 110;
            // 18 for the header plus both wrapped bodies plus 12 of bottom padding, the same
            // layout drawTopInfoBox uses.
            int compatHeight = 18 + UiStyles.wrappedTextHeight(field_22793, compat1, contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT)
                + UiStyles.wrappedTextHeight(field_22793, compat2, contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT) + 12;
            UiStyles.drawInfoBox(context, contentLeft, compatTop, contentLeft + contentWidth, compatTop + compatHeight);
            context.method_27534(field_22793, class_2561.method_43471("chatfilter.options.compatibility.header"), cx, compatTop + 6, UiStyles.TEXT_PRIMARY);
            // The first body's line count offsets the second so the two stack without overlapping.
            int compat1Lines = UiStyles.drawWrappedText(context, field_22793, compat1, contentLeft + 12, compatTop + 18, contentWidth - 24, UiStyles.TEXT_SECONDARY, UiStyles.TEXT_LINE_HEIGHT);
            UiStyles.drawWrappedText(context, field_22793, compat2, contentLeft + 12, compatTop + 18 + compat1Lines * UiStyles.TEXT_LINE_HEIGHT, contentWidth - 24, UiStyles.TEXT_MUTED, UiStyles.TEXT_LINE_HEIGHT);
            return;
        }

        if (page == PAGE_APPEARANCE) {
            int boxHeight = drawTopInfoBox(context, cx, contentLeft, contentWidth, class_2561.method_43471("chatfilter.options.appearance.header"), class_2561.method_43471("chatfilter.options.appearance.subheader"));
            int startY = boxTop + boxHeight + 102;
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.tab_height"), contentLeft, startY, UiStyles.TEXT_SECONDARY, false);
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.tab_padding"), contentLeft, startY + 28, UiStyles.TEXT_SECONDARY, false);
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.tab_spacing"), contentLeft, startY + 56, UiStyles.TEXT_SECONDARY, false);
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.tab_x_offset"), contentLeft, startY + 84, UiStyles.TEXT_SECONDARY, false);
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.tab_y_open"), contentLeft, startY + 112, UiStyles.TEXT_SECONDARY, false);
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.tab_y_closed"), contentLeft, startY + 140, UiStyles.TEXT_SECONDARY, false);

            class_2561 hotkeyHintText = class_2561.method_43471("chatfilter.options.appearance.hotkey_hint");
            int hotkeyHintHeight = UiStyles.infoBoxHeight(field_22793, hotkeyHintText, contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT, 8);
            // The last field sits at startY + 140 and is 20 tall, so the hint box begins 2 px
            // below it.
            int hotkeyHintTop = startY + 162;
            UiStyles.drawInfoBox(context, contentLeft, hotkeyHintTop, contentLeft + contentWidth, hotkeyHintTop + hotkeyHintHeight);
            UiStyles.drawWrappedText(context, field_22793, hotkeyHintText, contentLeft + 12, hotkeyHintTop + 8, contentWidth - 24, UiStyles.TEXT_SECONDARY, UiStyles.TEXT_LINE_HEIGHT);
        }
    }

    /**
     * Draws the intro box at y 72, 18 + wrapped body height + 12 tall, and returns that height so
     * callers can place later content relative to it; topInfoBottom repeats the formula without
     * drawing.
     */
    private int drawTopInfoBox(class_332 context, int cx, int contentLeft, int contentWidth, class_2561 header, class_2561 body) {
        int boxTop = 72;
        int boxHeight = 18 + UiStyles.wrappedTextHeight(field_22793, body, contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT) + 12;
        UiStyles.drawInfoBox(context, contentLeft, boxTop, contentLeft + contentWidth, boxTop + boxHeight);
        context.method_27534(field_22793, header, cx, boxTop + 6, UiStyles.TEXT_PRIMARY);
        UiStyles.drawWrappedText(context, field_22793, body, contentLeft + 12, boxTop + 18, contentWidth - 24, UiStyles.TEXT_SECONDARY, UiStyles.TEXT_LINE_HEIGHT);
        return boxHeight;
    }

    private int topInfoBottom(String subheaderKey, int contentWidth) {
        int introHeight = 18 + UiStyles.wrappedTextHeight(field_22793, class_2561.method_43471(subheaderKey), contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT) + 12;
        return 72 + introHeight;
    }

    private int panelLeft() {
        return field_22789 / 2 - panelHalfWidth();
    }

    private int panelWidth() {
        return panelHalfWidth() * 2;
    }

    /**
     * Clamps half the screen width minus 8 into 150..190. Width 854 gives 419 → 190 (panel 380,
     * left 237), and width 300 gives 142 → 150 (panel 300, left 0). The floor wins over the
     * screen, so narrower screens push panelLeft below zero.
     */
    private int panelHalfWidth() {
        return Math.max(150, Math.min(MAX_PANEL_HALF_WIDTH, field_22789 / 2 - 8));
    }

    /**
     * The page being shown gets its name wrapped in the "selected" format; ids outside the three
     * map to a default key.
     */
    private class_2561 pageLabel(int pageId) {
        String key = switch (pageId) {
            case PAGE_GENERAL -> "chatfilter.page.general";
            case PAGE_NOTIFICATIONS -> "chatfilter.page.notifications";
            case PAGE_APPEARANCE -> "chatfilter.page.appearance";
            default -> "chatfilter.page.default";
        };
        if (page == pageId) {
            return class_2561.method_43469("chatfilter.page.selected", class_2561.method_43471(key));
        }
        return class_2561.method_43471(key);
    }

    private class_2561 pageDescription() {
        return switch (page) {
            case PAGE_GENERAL -> class_2561.method_43471("chatfilter.page.general.description");
            case PAGE_NOTIFICATIONS -> class_2561.method_43471("chatfilter.page.notifications.description");
            case PAGE_APPEARANCE -> class_2561.method_43471("chatfilter.page.appearance.description");
            default -> class_2561.method_43473();
        };
    }

    // The active theme is recognised by its active tab background colour.
    private String currentThemeName(ClientSettings settings) {
        // Only exact matches are named; any other value reads as dark, including the 0x90FFFFFF
        // that the step after light writes.
        if (settings.activeTabBackgroundColor == 0x903A6EA5) return "chatfilter.theme.blue";
        if (settings.activeTabBackgroundColor == 0x905B8C5A) return "chatfilter.theme.green";
        if (settings.activeTabBackgroundColor == 0x90A55A5A) return "chatfilter.theme.red";
        if (settings.activeTabBackgroundColor == 0x90E0E0E0) return "chatfilter.theme.light";
        return "chatfilter.theme.dark";
    }

    /**
     * Each preset writes the active colour that the next name check recognises, which gives the
     * cycle dark → blue → green → red → light → dark, with the default branch handling light. An
     * unrecognised active colour shows as dark and moves to blue on the next click.
     */
    private void applyNextTheme(ClientSettings settings) {
        switch (currentThemeName(settings)) {
            case "chatfilter.theme.dark" -> applyTheme(settings, 0x90161A22, 0x903A6EA5, 0xFFFFFFFF, 0xFFFFD866);
            case "chatfilter.theme.blue" -> applyTheme(settings, 0x9015212E, 0x905B8C5A, 0xFFFFFFFF, 0xFFFFEE88);
            case "chatfilter.theme.green" -> applyTheme(settings, 0x90261919, 0x90A55A5A, 0xFFFFFFFF, 0xFFFFC4C4);
            case "chatfilter.theme.red" -> applyTheme(settings, 0x90D0D0D0, 0x90E0E0E0, 0xFF111111, 0xFFAA2222);
            default -> applyTheme(settings, 0x90000000, 0x90FFFFFF, 0xFFFFFFFF, 0xFFFF5555);
        }
    }

    /**
     * A theme preset writes exactly these four colour fields together.
     */
    private void applyTheme(ClientSettings settings, int background, int activeBackground, int textColor, int accentColor) {
        settings.tabBackgroundColor = background;
        settings.activeTabBackgroundColor = activeBackground;
        settings.tabTextColor = textColor;
        settings.unreadTextColor = accentColor;
    }

    private String currentAlignmentName(ClientSettings settings) {
        return switch (settings.tabAlignment) {
            case ClientSettings.TAB_ALIGN_CENTER -> "chatfilter.alignment.center";
            case ClientSettings.TAB_ALIGN_RIGHT -> "chatfilter.alignment.right";
            default -> "chatfilter.alignment.left";
        };
    }

    /**
     * Cycles left → center → right → left. An unknown value is shown as left and also steps to
     * left, so the first click looks like it keeps left.
     */
    private void applyNextAlignment(ClientSettings settings) {
        settings.tabAlignment = switch (settings.tabAlignment) {
            case ClientSettings.TAB_ALIGN_LEFT -> ClientSettings.TAB_ALIGN_CENTER;
            case ClientSettings.TAB_ALIGN_CENTER -> ClientSettings.TAB_ALIGN_RIGHT;
            default -> ClientSettings.TAB_ALIGN_LEFT;
        };
    }

    private String currentVerticalPositionName(ClientSettings settings) {
        return settings.tabVerticalPosition == ClientSettings.TAB_POSITION_TOP ? "chatfilter.position.top" : "chatfilter.position.bottom";
    }

    /**
     * Any value other than top is shown as bottom and toggles to top.
     */
    private void applyNextVerticalPosition(ClientSettings settings) {
        settings.tabVerticalPosition = settings.tabVerticalPosition == ClientSettings.TAB_POSITION_TOP
                ? ClientSettings.TAB_POSITION_BOTTOM : ClientSettings.TAB_POSITION_TOP;
    }
}
