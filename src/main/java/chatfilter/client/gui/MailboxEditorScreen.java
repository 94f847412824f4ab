/*
 * Edits one entry of ConfigHandler.mailboxes, picked by index, across three pages: filter rules,
 * tab colours and general options. Every change follows one cycle. persistEdits copies the live
 * text boxes back into the Mailbox, the change is applied, ConfigHandler.save writes the config,
 * and method_25426 rebuilds every control for the current page. Layout is computed from
 * field_22789 and field_22790. configureRuleLayout stores the rule column positions in fields that
 * both the row builder and renderStaticLabels read, so the two stay aligned. Page, scroll offset
 * and status text are fields that survive each rebuild.
 */
package chatfilter.client.gui;

import chatfilter.client.ChatFilterClient;
import chatfilter.config.ConfigHandler;
import chatfilter.model.FilterRule;
import chatfilter.model.Mailbox;
import chatfilter.model.MessageOrigin;

import java.util.ArrayList;
import java.util.List;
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
public class MailboxEditorScreen extends class_437 {
    /**
     * Upper bound for panelHalfWidth; with field_22789 = 854 the half width is min(198, 419) =
     * 198, giving a 396 px panel.
     */
    private static final int MAX_PANEL_HALF_WIDTH = 198;
    /**
     * Panel top edge and bottom gap, shared by the panel drawn in method_25394 and the right-hand
     * help box.
     */
    private static final int PANEL_TOP = 34;
    private static final int PANEL_BOTTOM_MARGIN = 62;
    /**
     * Inset on each side of the panel; a 396 px panel leaves contentWidth 396 - 32 = 364.
     */
    private static final int CONTENT_PADDING = 16;

    /**
     * Page ids switched on by pageLabel and pageDescription; method_25426 sends any value other
     * than rules or colors to the general page builder.
     */
    private static final int PAGE_RULES = 0;
    private static final int PAGE_COLORS = 1;
    private static final int PAGE_GENERAL = 2;

    private final class_437 parent;
    private final int mailboxIndex;
    /**
     * Pairs each pattern box on screen with the list index of its rule, so persistEdits can write
     * typed text back; ORIGIN rows add no entry.
     */
    private final List<RuleWidgets> ruleWidgets = new ArrayList<>();

    private int page = PAGE_RULES;
    /**
     * Index of the first rule row shown; buildRuleRows clamps it to the list size on every
     * rules-page build.
     */
    private int ruleScrollOffset = 0;
    /**
     * Rows that fit between the headings and the add buttons; recomputed by
     * calculateMaxVisibleRules on each rules-page build and read by the scroll, add, move,
     * duplicate and delete handlers.
     */
    private int maxVisibleRules = 2;
    /**
     * Status line text and RGB colour; they survive rebuilds and are overwritten only by
     * persistEdits, parseColorField and duplicateRule.
     */
    private class_2561 statusMessage = class_2561.method_43473();
    private int statusColor = 0xAAAAAA;

    /**
     * Text boxes of the colour and general pages; a null box means its page is not shown, which is
     * how persistEdits and parseColorField know to skip it.
     */
    private class_342 nameBox;
    private class_342 tabBackgroundColorBox;
    private class_342 activeTabBackgroundColorBox;
    private class_342 tabTextColorBox;
    private class_342 unreadTextColorBox;

    /**
     * Inclusive range of rule indices on screen, read by the help renderers; -1 means no rules
     * page has been built yet, and an end below start means nothing is shown.
     */
    private int visibleRuleStart = -1;
    private int visibleRuleEnd = -1;
    /**
     * Rule column geometry written only by configureRuleLayout.
     */
    private int ruleTypeX;
    private int ruleTypeWidth;
    private int ruleValueX;
    private int ruleValueWidth;
    private int ruleCaseX;
    private int ruleCaseWidth;
    private int ruleControlX;
    private int ruleControlWidth;
    private int ruleControlGap;

    /**
     * mailboxIndex is not checked here; every rebuild checks it with isMailboxIndexValid before
     * reading the mailbox.
     */
    public MailboxEditorScreen(class_437 parent, int mailboxIndex) {
        super(class_2561.method_43471("chatfilter.screen.mailbox_editor.title"));
        this.parent = parent;
        this.mailboxIndex = mailboxIndex;
    }

    @Override
    protected void method_25426() {
        // Each rebuild starts from method_37067 and an empty ruleWidgets, so boxes from the
        // previous layout are no longer written back by persistEdits.
        method_37067();
        ruleWidgets.clear();
        // Only the shown page's fields are persisted.
        nameBox = tabBackgroundColorBox = activeTabBackgroundColorBox = tabTextColorBox = unreadTextColorBox = null;
        // Reset so help text cannot describe rows from an earlier rules layout while another page
        // is shown.
        visibleRuleStart = -1;
        visibleRuleEnd = -1;

        // An index outside the list ends the screen at once through method_25419, whose
        // persistEdits returns early for the same reason, so nothing is written into another
        // mailbox.
        if (!isMailboxIndexValid()) {
            method_25419();
            return;
        }

        int centerX = field_22789 / 2;
        int navY = 40;
        int footerTop = field_22790 - 54;
        int contentLeft = panelLeft() + CONTENT_PADDING;
        int contentWidth = panelWidth() - CONTENT_PADDING * 2;
        // Each page label's width is clamped to 116..132 and the widest wins, so navWidth starts
        // in 116..132 before the content-width cap below.
        int navWidth = Math.max(116, Math.min(132, Math.max(UiStyles.buttonWidth(field_22793, pageLabel(PAGE_RULES), 12, 116, 132), Math.max(UiStyles.buttonWidth(field_22793, pageLabel(PAGE_COLORS), 12, 116, 132), UiStyles.buttonWidth(field_22793, pageLabel(PAGE_GENERAL), 12, 116, 132)))));
        int footerWidth = Math.max(UiStyles.buttonWidth(field_22793, class_2561.method_43471("chatfilter.button.save"), 12, 150, 170), UiStyles.buttonWidth(field_22793, class_2561.method_43471("chatfilter.button.back"), 12, 150, 170));
        int navGap = 6;
        // Caps the three buttons and two gaps to the content width: contentWidth 364 gives (364 -
        // 12) / 3 = 117, so navWidth becomes at most 117.
        int maxNavWidth = Math.max(72, (contentWidth - navGap * 2) / 3);
        navWidth = Math.min(navWidth, maxNavWidth);
        int navTotal = navWidth * 3 + navGap * 2;
        // Centres the row of three buttons plus two gaps on the screen centre.
        int navStartX = centerX - navTotal / 2;

        method_37063(class_4185.method_46430(pageLabel(PAGE_RULES), button -> switchPage(PAGE_RULES))
                .method_46434(navStartX, navY, navWidth, 20).method_46431());
        method_37063(class_4185.method_46430(pageLabel(PAGE_COLORS), button -> switchPage(PAGE_COLORS))
                .method_46434(navStartX + navWidth + navGap, navY, navWidth, 20).method_46431());
        method_37063(class_4185.method_46430(pageLabel(PAGE_GENERAL), button -> switchPage(PAGE_GENERAL))
                .method_46434(navStartX + (navWidth + navGap) * 2, navY, navWidth, 20).method_46431());

        // Only the current page's controls are built, which is why the other pages' text box
        // fields stay null.
        if (page == PAGE_RULES) {
            buildRulesPage(centerX, contentLeft, contentWidth, footerTop);
        } else if (page == PAGE_COLORS) {
            buildColorPage(centerX, contentLeft, contentWidth);
        } else {
            buildGeneralPage(centerX, contentLeft, contentWidth);
        }

        // Save persists and writes the config, then rebuilds so every box shows the stored values
        // again; colour text that failed to parse reverts to the last good value.
        method_37063(class_4185.method_46430(class_2561.method_43471("chatfilter.button.save"), button -> {
            persistEdits();
            ConfigHandler.save();
            ChatFilterClient.refreshVisibleChat();
            method_25426();
        }).method_46434(centerX - footerWidth - 10, footerTop, footerWidth, 20).method_46431());

        // Back goes through method_25419, which also persists and saves, so leaving never drops
        // edits.
        method_37063(class_4185.method_46430(class_2561.method_43471("chatfilter.button.back"), button -> method_25419())
                .method_46434(centerX + 10, footerTop, footerWidth, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Drawing order puts chrome, panel, header, status line and labels first, then the
        // inherited method_25394 draws on top of them.
        UiStyles.drawScreenChrome(context, field_22789, field_22790);
        UiStyles.drawPanel(context, panelLeft(), PANEL_TOP, panelLeft() + panelWidth(), field_22790 - PANEL_BOTTOM_MARGIN);
        UiStyles.drawHeader(context, field_22793, field_22785, pageDescription(), field_22789);
        // The status colour is kept as RGB; OR-ing in 0xFF000000 makes it fully opaque for
        // drawing.
        context.method_27534(field_22793, statusMessage, field_22789 / 2, field_22790 - 66, 0xFF000000 | statusColor);
        renderStaticLabels(context);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        // Closing always persists and saves, even without pressing Save, then hands parent to
        // field_22787.method_1507 when field_22787 is set.
        persistEdits();
        ConfigHandler.save();
        ChatFilterClient.refreshVisibleChat();
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    /**
     * Builds the name box and four toggles; each toggle saves and rebuilds at once, while the name
     * is stored only when persistEdits next runs.
     */
    private void buildGeneralPage(int centerX, int contentLeft, int contentWidth) {
        Mailbox mailbox = getMailbox();
        // Equals 72 + the info box height + 14, where renderStaticLabels draws the name label; the
        // box sits 12 px under that label.
        int y = generalBodyTop(contentWidth);

        nameBox = new class_342(field_22793, contentLeft, y + 12, contentWidth, 20, class_2561.method_43471("chatfilter.field.name"));
        nameBox.method_1880(40);
        nameBox.method_1852(mailbox.displayName());
        method_37063(nameBox);
        method_48265(nameBox);
        y += 42;

        // Each toggle lambda writes straight into the Mailbox field; addToggle passes it the
        // negation of the value shown.
        addToggle(centerX, y, "chatfilter.option.mailbox_show_unread", mailbox.showUnreadBadge, value -> mailbox.showUnreadBadge = value);
        y += 24;
        addToggle(centerX, y, "chatfilter.option.mailbox_notifications_enabled", mailbox.notificationsEnabled, value -> mailbox.notificationsEnabled = value);
        y += 24;
        addToggle(centerX, y, "chatfilter.option.mailbox_notify_actionbar", mailbox.actionBarNotifications, value -> mailbox.actionBarNotifications = value);
        y += 24;
        addToggle(centerX, y, "chatfilter.option.mailbox_notify_chat", mailbox.chatNotifications, value -> mailbox.chatNotifications = value);
    }

    private void buildColorPage(int centerX, int contentLeft, int contentWidth) {
        Mailbox mailbox = getMailbox();
        int y = colorBodyTop(contentWidth);

        // The four colour fields begin 36 px below the toggle and are 40 px apart;
        // renderStaticLabels uses the same offsets for their labels and previews.
        addToggle(centerX, y, "chatfilter.option.mailbox_custom_colors", mailbox.useCustomColors, value -> mailbox.useCustomColors = value);
        y += 36;
        int fieldWidth = colorFieldWidth(contentWidth);
        int fieldX = colorFieldX(contentLeft, contentWidth);

        // formatColor shows the stored value as eight hex digits, for example 0xFF202020 as
        // FF202020, so the box always starts with a value parseColorField accepts.
        tabBackgroundColorBox = addTextField(fieldX, y + 12, fieldWidth, formatColor(mailbox.tabBackgroundColor), "chatfilter.field.argb_hint");
        y += 40;
        activeTabBackgroundColorBox = addTextField(fieldX, y + 12, fieldWidth, formatColor(mailbox.activeTabBackgroundColor), "chatfilter.field.argb_hint");
        y += 40;
        tabTextColorBox = addTextField(fieldX, y + 12, fieldWidth, formatColor(mailbox.tabTextColor), "chatfilter.field.argb_hint");
        y += 40;
        unreadTextColorBox = addTextField(fieldX, y + 12, fieldWidth, formatColor(mailbox.unreadTextColor), "chatfilter.field.argb_hint");
    }

    private void buildRulesPage(int centerX, int contentLeft, int contentWidth, int footerTop) {
        int gap = 8;
        // Splits the content into three equal columns with 8 px gaps: contentWidth 364 gives (364
        // - 16) / 3 = 116 each.
        int columnWidth = (contentWidth - gap * 2) / 3;
        int leftColumnX = contentLeft;
        int middleColumnX = leftColumnX + columnWidth + gap;
        int rightColumnX = middleColumnX + columnWidth + gap;
        int y = rulesBodyTop(contentWidth);
        // Leaves 24 px under the info box for the column headings drawn by renderStaticLabels.
        int rulesTop = y + 24;
        // Must run before buildRuleRows, which clamps the scroll offset with this count.
        maxVisibleRules = calculateMaxVisibleRules(rulesTop, footerTop);
        int rulesEnd = buildRuleRows(contentLeft, contentWidth, rulesTop, getMailbox());

        // Two rows of add buttons sit under the last rule row, at +8 and +32 from rulesEnd.
        method_37063(class_4185.method_46430(class_2561.method_43471("chatfilter.button.add_contains"), button -> addRule(FilterRule.RuleType.CONTAINS))
                .method_46434(leftColumnX, rulesEnd + 8, columnWidth, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("chatfilter.button.add_starts_with"), button -> addRule(FilterRule.RuleType.STARTS_WITH))
                .method_46434(middleColumnX, rulesEnd + 8, columnWidth, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("chatfilter.button.add_sender"), button -> addRule(FilterRule.RuleType.SENDER))
                .method_46434(rightColumnX, rulesEnd + 8, columnWidth, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("chatfilter.button.add_regex"), button -> addRule(FilterRule.RuleType.REGEX))
                .method_46434(leftColumnX, rulesEnd + 32, columnWidth, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("chatfilter.button.add_origin"), button -> addRule(FilterRule.RuleType.ORIGIN))
                .method_46434(middleColumnX, rulesEnd + 32, columnWidth, 20).method_46431());

        // Persisting before the offset changes keeps text typed into the visible pattern boxes,
        // which the rebuild replaces.
        method_37063(class_4185.method_46430(class_2561.method_43471("chatfilter.button.scroll_up"), button -> {
                    persistEdits();
                    if (ruleScrollOffset > 0) {
                        ruleScrollOffset--;
                    }
                    method_25426();
                })
                .method_46434(rightColumnX, rulesEnd + 32, columnWidth / 2 - 2, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("chatfilter.button.scroll_down"), button -> {
                    persistEdits();
                    // Largest useful offset: 7 rules with 3 visible give 4, so the last page shows
                    // rules 4..6.
                    int maxOffset = Math.max(0, getMailbox().rules.size() - maxVisibleRules);
                    if (ruleScrollOffset < maxOffset) {
                        ruleScrollOffset++;
                    }
                    method_25426();
                })
                .method_46434(rightColumnX + columnWidth / 2 + 2, rulesEnd + 32, columnWidth / 2 - 2, 20).method_46431());
    }

    /**
     * Builds one 24 px row per visible rule starting at y and returns the y just below the last
     * row, where the add buttons go.
     */
    private int buildRuleRows(int contentLeft, int contentWidth, int y, Mailbox mailbox) {
        configureRuleLayout(contentLeft, contentWidth);
        List<FilterRule> rules = mailbox.rules;
        int maxOffset = Math.max(0, rules.size() - maxVisibleRules);
        // Clamped because rules may have been removed or maxVisibleRules may have grown since the
        // offset was set.
        ruleScrollOffset = Math.min(ruleScrollOffset, maxOffset);
        int start = ruleScrollOffset;
        // For example 7 rules, offset 4 and 3 visible give end = min(7, 7) = 7, so rows 4, 5 and 6
        // are shown.
        int end = Math.min(rules.size(), start + maxVisibleRules);

        // An empty list shows a button whose action does nothing, and sets start 0, end -1 so the
        // help renderers fall back to the general hints.
        if (rules.isEmpty()) {
            method_37063(class_4185.method_46430(class_2561.method_43471("chatfilter.rules.none"), button -> {
                    })
                    .method_46434(contentLeft, y, Math.max(120, contentWidth), 20).method_46431());
            visibleRuleStart = 0;
            visibleRuleEnd = -1;
            return y + 24;
        }

        visibleRuleStart = start;
        visibleRuleEnd = end - 1;
        for (int i = start; i < end; i++) {
            // Handlers capture the list index, not the rule, and re-read the rule when clicked;
            // this holds because every change to the list is followed by a rebuild.
            int ruleIndex = i;
            FilterRule rule = rules.get(i);

            // Cycles the type in RuleType declaration order, wrapping from the last back to the
            // first, and keeps the pattern through withType.
            method_37063(class_4185.method_46430(class_2561.method_43471(rule.displayType()), button -> {
                        persistEdits();
                        FilterRule current = getMailbox().rules.get(ruleIndex);
                        getMailbox().rules.set(ruleIndex, current.withType(nextType(current.type())));
                        ConfigHandler.save();
                        method_25426();
                    })
                    .method_46434(ruleTypeX, y, ruleTypeWidth, 20).method_46431());

            // ORIGIN rules get three choice buttons instead of a text box, so they add no
            // RuleWidgets entry and persistEdits never overwrites their pattern.
            if (rule.type() == FilterRule.RuleType.ORIGIN) {
                MessageOrigin selectedOrigin = MessageOrigin.fromConfigValue(rule.pattern());
                // The three buttons share the value column: width 136 gives gap 4 and (136 - 8) /
                // 3 = 42 each, never below 16.
                int originGap = ruleValueWidth < 120 ? 2 : 4;
                int originWidth = Math.max(16, (ruleValueWidth - originGap * 2) / 3);
                addOriginButton(ruleValueX, y, originWidth, ruleIndex, MessageOrigin.PLAYER, selectedOrigin);
                addOriginButton(ruleValueX + originWidth + originGap, y, originWidth, ruleIndex, MessageOrigin.PRIVATE, selectedOrigin);
                addOriginButton(ruleValueX + (originWidth + originGap) * 2, y, originWidth, ruleIndex, MessageOrigin.SERVER, selectedOrigin);
            } else {
                // Typed text is written back trimmed by persistEdits; the placeholder key comes
                // from the rule.
                class_342 patternBox = new class_342(field_22793, ruleValueX, y, ruleValueWidth, 20, class_2561.method_43471(rule.placeholder()));
                patternBox.method_1880(80);
                patternBox.method_1852(rule.pattern());
                patternBox.method_47404(class_2561.method_43471(rule.placeholder()));
                method_37063(patternBox);
                ruleWidgets.add(new RuleWidgets(ruleIndex, patternBox));
            }

            // Rules that do not support case sensitivity show a not-applicable label; their button
            // does nothing.
            class_2561 caseLabel = rule.supportsCaseSensitivity()
                    ? class_2561.method_43471(rule.caseSensitive() ? "chatfilter.case.exact" : "chatfilter.case.ignore")
                    : class_2561.method_43471("chatfilter.common.not_applicable");
            method_37063(class_4185.method_46430(caseLabel, button -> {
                        // Checked against the rule in the list at click time, not the rule this
                        // row was built from.
                        if (!getMailbox().rules.get(ruleIndex).supportsCaseSensitivity()) {
                            return;
                        }
                        persistEdits();
                        FilterRule current = getMailbox().rules.get(ruleIndex);
                        getMailbox().rules.set(ruleIndex, current.withCaseSensitive(!current.caseSensitive()));
                        ConfigHandler.save();
                        method_25426();
                    })
                    .method_46434(ruleCaseX, y, ruleCaseWidth, 20).method_46431());

            // moveRule ignores targets outside the list, so up on the first rule and down on the
            // last do nothing.
            method_37063(class_4185.method_46430(class_2561.method_43470("^"), button -> moveRule(ruleIndex, -1))
                    .method_46434(ruleControlX, y, ruleControlWidth, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("v"), button -> moveRule(ruleIndex, 1))
                    .method_46434(ruleControlX + ruleControlWidth + ruleControlGap, y, ruleControlWidth, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("+"), button -> duplicateRule(ruleIndex))
                    .method_46434(ruleControlX + (ruleControlWidth + ruleControlGap) * 2, y, ruleControlWidth, 20).method_46431());
            // Deleting shrinks the list, so the offset is clamped again to keep the last page full
            // where possible.
            method_37063(class_4185.method_46430(class_2561.method_43470("X"), button -> {
                        persistEdits();
                        getMailbox().rules.remove(ruleIndex);
                        int newMaxOffset = Math.max(0, getMailbox().rules.size() - maxVisibleRules);
                        ruleScrollOffset = Math.min(ruleScrollOffset, newMaxOffset);
                        ConfigHandler.save();
                        method_25426();
                    })
                    .method_46434(ruleControlX + (ruleControlWidth + ruleControlGap) * 3, y, ruleControlWidth, 20).method_46431());

            // 24 px per row, 20 for the controls plus 4 spacing; calculateMaxVisibleRules divides
            // by the same step.
            y += 24;
        }
        return y;
    }

    /**
     * Copies whatever boxes exist into the Mailbox; callers run it before changing the list or
     * rebuilding, since a rebuild discards the boxes and their text.
     */
    private void persistEdits() {
        if (!isMailboxIndexValid()) {
            return;
        }

        Mailbox mailbox = getMailbox();
        if (nameBox != null) {
            // A blank name becomes the localised default name; otherwise it is stored trimmed.
            mailbox.name = sanitizeName(nameBox.method_1882());
        }

        // The success message is set before any colour is parsed, so a failing field below
        // replaces it with an error; when several fail, the last one's error wins.
        if (tabBackgroundColorBox != null) {
            statusMessage = class_2561.method_43471("chatfilter.status.values_saved");
            statusColor = 0x55FF55;
        }
        parseColorField(tabBackgroundColorBox, value -> mailbox.tabBackgroundColor = value, "chatfilter.field.background");
        parseColorField(activeTabBackgroundColorBox, value -> mailbox.activeTabBackgroundColor = value, "chatfilter.field.active_background");
        parseColorField(tabTextColorBox, value -> mailbox.tabTextColor = value, "chatfilter.field.text_color");
        parseColorField(unreadTextColorBox, value -> mailbox.unreadTextColor = value, "chatfilter.field.unread_color");

        // Each pattern box writes its trimmed text back by its stored index; an index past the
        // list end is skipped.
        for (RuleWidgets widgets : ruleWidgets) {
            if (widgets.ruleIndex >= mailbox.rules.size()) {
                continue;
            }
            FilterRule current = mailbox.rules.get(widgets.ruleIndex);
            mailbox.rules.set(widgets.ruleIndex, current.withPattern(widgets.patternBox.method_1882().trim()));
        }
    }

    /**
     * Empty text leaves the stored colour unchanged. Six hex digits get an opaque alpha added,
     * eight are used as given, and anything else only sets an error status.
     */
    private void parseColorField(class_342 box, IntConsumer consumer, String label) {
        if (box == null) {
            return;
        }
        String raw = box.method_1882().trim().replace("#", "");
        if (raw.isEmpty()) {
            return;
        }

        try {
            // Parsing as a long lets eight-digit values above 7FFFFFFF through; the int cast keeps
            // the same bits, so FF202020 becomes -14540768.
            long parsed = Long.parseLong(raw, 16);
            // Six digits are RGB: 202020 becomes 0x202020 | 0xFF000000 = 0xFF202020.
            if (raw.length() == 6) {
                parsed |= 0xFF000000L;
            }
            // Length is checked after parsing, so input such as FFF parses but still reaches the
            // error path; any '#' characters were removed before counting.
            if (raw.length() != 6 && raw.length() != 8) {
                throw new NumberFormatException();
            }
            consumer.accept((int) parsed);
        } catch (NumberFormatException exception) {
            // The error names the failing field through its label key and turns the status line
            // red.
            statusMessage = class_2561.method_43469("chatfilter.status.color_format", class_2561.method_43471(label));
            statusColor = 0xFF5555;
        }
    }

    private class_342 addTextField(int x, int y, int width, String initialValue, String hint) {
        class_342 box = new class_342(field_22793, x, y, width, 20, class_2561.method_43471(hint));
        box.method_1880(9);
        box.method_1852(initialValue);
        method_37063(box);
        return box;
    }

    private void addToggle(int centerX, int y, String labelKey, boolean value, Consumer<Boolean> consumer) {
        // The row width is clamped to 180..320, so contentWidth 364 gives 320, centred on centerX.
        int rowWidth = Math.max(180, Math.min(320, panelWidth() - CONTENT_PADDING * 2));
        method_37063(class_4185.method_46430(
                        class_2561.method_43469(
                                "chatfilter.label.toggle",
                                class_2561.method_43471(labelKey),
                                class_2561.method_43471(value ? "chatfilter.common.on" : "chatfilter.common.off")
                        ),
                        button -> {
                            // value was captured at build time; storing its negation is correct
                            // because every click rebuilds with the fresh value.
                            persistEdits();
                            consumer.accept(!value);
                            ConfigHandler.save();
                            ChatFilterClient.refreshVisibleChat();
                            method_25426();
                        })
                .method_46434(centerX - rowWidth / 2, y, rowWidth, 20)
                .method_46431());
    }

    /**
     * Persisting first keeps the outgoing page's text, since the rebuild nulls its boxes.
     */
    private void switchPage(int nextPage) {
        persistEdits();
        page = nextPage;
        method_25426();
    }

    /**
     * Recomputes the same positions the page builders used, so the offsets here must change
     * together with those builders.
     */
    private void renderStaticLabels(class_332 context) {
        int centerX = field_22789 / 2;
        int contentLeft = panelLeft() + CONTENT_PADDING;
        int contentWidth = panelWidth() - CONTENT_PADDING * 2;
        if (page == PAGE_GENERAL) {
            int topHeight = drawTopInfoBox(
                    context,
                    centerX,
                    contentLeft,
                    contentWidth,
                    class_2561.method_43471("chatfilter.mailbox.general.header"),
                    class_2561.method_43471("chatfilter.mailbox.general.subheader")
            );
            // 72 + topHeight + 14 equals generalBodyTop, because topHeight is 18 + body height +
            // 12.
            int y = 72 + topHeight + 14;
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.name"), contentLeft, y, UiStyles.TEXT_SECONDARY, false);
        } else if (page == PAGE_COLORS) {
            int topHeight = drawTopInfoBox(
                    context,
                    centerX,
                    contentLeft,
                    contentWidth,
                    class_2561.method_43471("chatfilter.mailbox.colors.header"),
                    class_2561.method_43471("chatfilter.mailbox.colors.subheader")
            );
            // The extra 36 matches the toggle spacing in buildColorPage, so each label sits 12 px
            // above its field.
            int y = 72 + topHeight + 14 + 36;
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.background"), contentLeft, y, UiStyles.TEXT_SECONDARY, false);
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.active_background"), contentLeft, y + 40, UiStyles.TEXT_SECONDARY, false);
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.text_color"), contentLeft, y + 80, UiStyles.TEXT_SECONDARY, false);
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.unread_color"), contentLeft, y + 120, UiStyles.TEXT_SECONDARY, false);

            int fieldWidth = colorFieldWidth(contentWidth);
            int fieldX = colorFieldX(contentLeft, contentWidth);
            // The swatch sits 6 px right of the field; colorFieldX leaves 26 px at the right edge
            // for it.
            int previewX = fieldX + fieldWidth + 6;
            // The swatch follows the text as typed and falls back to the stored colour while the
            // text does not parse.
            renderColorPreview(context, previewX, y + 12, resolvePreviewColor(tabBackgroundColorBox, getMailbox().tabBackgroundColor));
            renderColorPreview(context, previewX, y + 52, resolvePreviewColor(activeTabBackgroundColorBox, getMailbox().activeTabBackgroundColor));
            renderColorPreview(context, previewX, y + 92, resolvePreviewColor(tabTextColorBox, getMailbox().tabTextColor));
            renderColorPreview(context, previewX, y + 132, resolvePreviewColor(unreadTextColorBox, getMailbox().unreadTextColor));

            class_2561 tip1 = class_2561.method_43471("chatfilter.mailbox.colors.tip1");
            class_2561 tip2 = class_2561.method_43471("chatfilter.mailbox.colors.tip2");
            // Height is 8 padding, tip1, 8 spacing, tip2 and 8 padding, with both texts wrapped 12
            // px inside each edge.
            int tipHeight = 8 + UiStyles.wrappedTextHeight(field_22793, tip1, contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT) + 8 + UiStyles.wrappedTextHeight(field_22793, tip2, contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT) + 8;
            // The fourth field spans y + 132 to y + 152, so the tips box starts 4 px below it.
            int tipTop = y + 156;
            UiStyles.drawInfoBox(context, contentLeft, tipTop, contentLeft + contentWidth, tipTop + tipHeight);
            int tipY = tipTop + 8;
            int lines = UiStyles.drawWrappedText(context, field_22793, tip1, contentLeft + 12, tipY, contentWidth - 24, UiStyles.TEXT_PRIMARY, UiStyles.TEXT_LINE_HEIGHT);
            // tip2 is placed from the number of lines drawWrappedText reported for tip1.
            UiStyles.drawWrappedText(context, field_22793, tip2, contentLeft + 12, tipY + lines * UiStyles.TEXT_LINE_HEIGHT + 8, contentWidth - 24, UiStyles.TEXT_SECONDARY, UiStyles.TEXT_LINE_HEIGHT);
        } else {
            int topHeight = drawRulesTopInfoBox(context, centerX, contentLeft, contentWidth);
            // Headings land at 118 + body height, 16 px above the first row, which rulesBodyTop +
            // 24 puts at 134 + body height.
            int headingsY = 72 + topHeight + 16;
            // Run again here with the same inputs as in buildRulesPage, so the headings use the
            // same column positions as the rows.
            configureRuleLayout(contentLeft, contentWidth);
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.rule_type"), contentLeft, headingsY, UiStyles.TEXT_SECONDARY, false);
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.rule_value"), ruleValueX, headingsY, UiStyles.TEXT_SECONDARY, false);
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.case_mode"), ruleCaseX, headingsY, UiStyles.TEXT_SECONDARY, false);
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.order"), ruleControlX, headingsY, UiStyles.TEXT_SECONDARY, false);
            // The copy and delete headings sit over the third and fourth control buttons.
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.copy"), ruleControlX + (ruleControlWidth + ruleControlGap) * 2, headingsY, UiStyles.TEXT_SECONDARY, false);
            context.method_51439(field_22793, class_2561.method_43471("chatfilter.field.delete"), ruleControlX + (ruleControlWidth + ruleControlGap) * 3, headingsY, UiStyles.TEXT_SECONDARY, false);
            renderRuleHelp(context, contentLeft, contentWidth);
        }
    }

    private class_2561 pageLabel(int pageId) {
        String key = switch (pageId) {
            case PAGE_RULES -> "chatfilter.page.rules";
            case PAGE_COLORS -> "chatfilter.page.colors";
            case PAGE_GENERAL -> "chatfilter.page.general";
            default -> "chatfilter.page.default";
        };
        // The current page's label is wrapped in the selected format; labels are fixed at build
        // time, so switchPage rebuilds to refresh them.
        return page == pageId ? class_2561.method_43469("chatfilter.page.selected", class_2561.method_43471(key)) : class_2561.method_43471(key);
    }

    private class_2561 pageDescription() {
        return switch (page) {
            case PAGE_RULES -> class_2561.method_43471("chatfilter.page.rules.description");
            case PAGE_COLORS -> class_2561.method_43471("chatfilter.page.colors.description");
            case PAGE_GENERAL -> class_2561.method_43471("chatfilter.page.mailbox_general.description");
            default -> class_2561.method_43473();
        };
    }

    /**
     * No bounds check here; callers rely on the check made at each rebuild.
     */
    private Mailbox getMailbox() {
        return ConfigHandler.mailboxes.get(mailboxIndex);
    }

    private boolean isMailboxIndexValid() {
        return mailboxIndex >= 0 && mailboxIndex < ConfigHandler.mailboxes.size();
    }

    private String sanitizeName(String input) {
        if (input == null || input.isBlank()) {
            return class_2561.method_43471("chatfilter.default.mailbox").getString();
        }
        return input.trim();
    }

    private String formatColor(int color) {
        // Always eight uppercase zero-padded digits: 0x00FF00 gives 0000FF00 and -1 gives
        // FFFFFFFF.
        return String.format("%08X", color);
    }

    private FilterRule.RuleType nextType(FilterRule.RuleType current) {
        FilterRule.RuleType[] types = FilterRule.RuleType.values();
        // Wraps with modulo, so the last declared type is followed by the first.
        return types[(current.ordinal() + 1) % types.length];
    }

    private void addRule(FilterRule.RuleType type) {
        persistEdits();
        // A new ORIGIN rule starts with the PLAYER name, so one origin button shows as selected;
        // other types start empty and case-insensitive.
        String initialPattern = type == FilterRule.RuleType.ORIGIN ? MessageOrigin.PLAYER.name() : "";
        getMailbox().rules.add(new FilterRule(type, initialPattern, false));
        int maxOffset = Math.max(0, getMailbox().rules.size() - maxVisibleRules);
        // Jumps to the last page so the new rule is visible: 8 rules with 3 visible give offset 5,
        // showing rules 5..7.
        ruleScrollOffset = maxOffset;
        ConfigHandler.save();
        method_25426();
    }

    /**
     * Uses the selected label variant when this origin matches the rule's current one.
     */
    private void addOriginButton(int x, int y, int width, int ruleIndex, MessageOrigin origin, MessageOrigin selectedOrigin) {
        String label = switch (origin) {
            case PLAYER -> selectedOrigin == origin
                    ? class_2561.method_43471("chatfilter.origin.player.selected").getString()
                    : class_2561.method_43471("chatfilter.origin.player").getString();
            case PRIVATE -> selectedOrigin == origin
                    ? class_2561.method_43471("chatfilter.origin.private.selected").getString()
                    : class_2561.method_43471("chatfilter.origin.private").getString();
            case SERVER -> selectedOrigin == origin
                    ? class_2561.method_43471("chatfilter.origin.server.selected").getString()
                    : class_2561.method_43471("chatfilter.origin.server").getString();
        };
        method_37063(class_4185.method_46430(class_2561.method_43470(label), button -> {
                    persistEdits();
                    FilterRule current = getMailbox().rules.get(ruleIndex);
                    // Stores the enum name as the pattern; the next rebuild reads it back through
                    // MessageOrigin.fromConfigValue.
                    getMailbox().rules.set(ruleIndex, current.withPattern(origin.name()));
                    ConfigHandler.save();
                    method_25426();
                })
                .method_46434(x, y, width, 20)
                .method_46431());
    }

    private void moveRule(int ruleIndex, int direction) {
        persistEdits();
        int targetIndex = ruleIndex + direction;
        List<FilterRule> rules = getMailbox().rules;
        // Both the source and the target must be inside the list, or nothing changes and nothing
        // is saved.
        if (ruleIndex < 0 || ruleIndex >= rules.size() || targetIndex < 0 || targetIndex >= rules.size()) {
            return;
        }
        FilterRule rule = rules.remove(ruleIndex);
        rules.add(targetIndex, rule);
        // Scrolls just enough to keep the moved rule visible: offset 4, 3 visible, moving rule 6
        // down gives target 7 >= 7, so the offset becomes 5.
        if (targetIndex < ruleScrollOffset) {
            ruleScrollOffset = targetIndex;
        } else if (targetIndex >= ruleScrollOffset + maxVisibleRules) {
            ruleScrollOffset = targetIndex - maxVisibleRules + 1;
        }
        ConfigHandler.save();
        method_25426();
    }

    private void duplicateRule(int ruleIndex) {
        persistEdits();
        List<FilterRule> rules = getMailbox().rules;
        if (ruleIndex < 0 || ruleIndex >= rules.size()) {
            return;
        }
        FilterRule original = rules.get(ruleIndex);
        // The copy goes directly after the original and takes its type, pattern and case flag.
        rules.add(ruleIndex + 1, new FilterRule(original.type(), original.pattern(), original.caseSensitive()));
        statusMessage = class_2561.method_43471("chatfilter.status.rule_duplicated");
        statusColor = 0x55FF55;
        int maxOffset = Math.max(0, rules.size() - maxVisibleRules);
        ruleScrollOffset = Math.min(ruleScrollOffset, maxOffset);
        ConfigHandler.save();
        method_25426();
    }

    /**
     * Counts 24 px rows between rulesTop and 56 px above the footer, where the two rows of add
     * buttons go, with at least one row: footerTop 426 and rulesTop 150 give 220 / 24 = 9.
     */
    private int calculateMaxVisibleRules(int rulesTop, int footerTop) {
        int reservedBelowRules = 56;
        int available = footerTop - reservedBelowRules - rulesTop;
        return Math.max(1, available / 24);
    }

    /**
     * An 18 px black square with the colour filled 1 px inside it.
     */
    private void renderColorPreview(class_332 context, int x, int y, int color) {
        context.method_25294(x, y, x + 18, y + 18, 0xFF000000);
        context.method_25294(x + 1, y + 1, x + 17, y + 17, color);
    }

    /**
     * Same digit rules as parseColorField but without status changes; empty or bad text, including
     * a wrong length, returns fallback.
     */
    private int resolvePreviewColor(class_342 box, int fallback) {
        if (box == null) {
            return fallback;
        }
        String raw = box.method_1882().trim().replace("#", "");
        try {
            long parsed = Long.parseLong(raw, 16);
            if (raw.length() == 6) {
                parsed |= 0xFF000000L;
            }
            return (raw.length() == 6 || raw.length() == 8) ? (int) parsed : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void renderRuleHelp(class_332 context, int contentLeft, int contentWidth) {
        // Help goes to the right of the panel when at least 170 px is free there, otherwise into a
        // box above the footer.
        if (hasRightSideHelpSpace()) {
            renderRuleHelpRight(context);
        } else {
            renderRuleHelpBottom(context, contentLeft, contentWidth);
        }
    }

    private void renderRuleHelpBottom(class_332 context, int contentLeft, int contentWidth) {
        int footerTop = field_22790 - 54;
        int helpHeight = 72;
        // A 72 px box 8 px above the footer, never starting higher than 154.
        int helpTop = Math.max(154, footerTop - helpHeight - 8);
        int textY = helpTop + 8;
        UiStyles.drawInfoBox(context, contentLeft, helpTop, contentLeft + contentWidth, helpTop + helpHeight);

        // With no visible rules, the box shows the general type and symbol hints instead of rule
        // help.
        if (visibleRuleStart < 0 || visibleRuleEnd < visibleRuleStart || getMailbox().rules.isEmpty()) {
            int y = textY;
            y += UiStyles.drawWrappedText(context, field_22793, class_2561.method_43471("chatfilter.rules.types_hint"), contentLeft + 12, y, contentWidth - 24, UiStyles.TEXT_SECONDARY, UiStyles.TEXT_LINE_HEIGHT) * UiStyles.TEXT_LINE_HEIGHT;
            y += 2;
            y += UiStyles.drawWrappedText(context, field_22793, class_2561.method_43471("chatfilter.rules.symbols_hint"), contentLeft + 12, y, contentWidth - 24, UiStyles.TEXT_MUTED, UiStyles.TEXT_LINE_HEIGHT) * UiStyles.TEXT_LINE_HEIGHT;
            y += 2;
            y += UiStyles.drawWrappedText(context, field_22793, class_2561.method_43471("chatfilter.rules.legend_title"), contentLeft + 12, y, contentWidth - 24, UiStyles.TEXT_PRIMARY, UiStyles.TEXT_LINE_HEIGHT) * UiStyles.TEXT_LINE_HEIGHT;
            UiStyles.drawWrappedText(context, field_22793, class_2561.method_43471("chatfilter.rules.legend_line1"), contentLeft + 12, y + 2, contentWidth - 24, UiStyles.TEXT_SECONDARY, UiStyles.TEXT_LINE_HEIGHT);
            return;
        }

        int y = textY;
        // The compact box describes only the first visible rule.
        FilterRule rule = getMailbox().rules.get(visibleRuleStart);
        y += UiStyles.drawWrappedText(
                context,
                field_22793,
                class_2561.method_43469(
                        "chatfilter.rules.help_line",
                        class_2561.method_43471(rule.displayType()),
                        class_2561.method_43471(rule.helpText())
                ),
                contentLeft + 12,
                y,
                contentWidth - 24,
                UiStyles.TEXT_SECONDARY,
                UiStyles.TEXT_LINE_HEIGHT
        ) * UiStyles.TEXT_LINE_HEIGHT;
        y += 2;
        y += UiStyles.drawWrappedText(context, field_22793, class_2561.method_43471("chatfilter.rules.symbols_hint"), contentLeft + 12, y, contentWidth - 24, UiStyles.TEXT_MUTED, UiStyles.TEXT_LINE_HEIGHT) * UiStyles.TEXT_LINE_HEIGHT;
        y += 2;
        y += UiStyles.drawWrappedText(context, field_22793, class_2561.method_43471("chatfilter.rules.legend_title"), contentLeft + 12, y, contentWidth - 24, UiStyles.TEXT_PRIMARY, UiStyles.TEXT_LINE_HEIGHT) * UiStyles.TEXT_LINE_HEIGHT;
        UiStyles.drawWrappedText(context, field_22793, class_2561.method_43471("chatfilter.rules.legend_line1"), contentLeft + 12, y + 2, contentWidth - 24, UiStyles.TEXT_SECONDARY, UiStyles.TEXT_LINE_HEIGHT);
    }

    private void renderRuleHelpRight(class_332 context) {
        // Spans from 10 px right of the panel to 10 px before field_22789, level with the panel
        // top and bottom.
        int x = panelLeft() + panelWidth() + 10;
        int boxWidth = field_22789 - x - 10;
        int top = PANEL_TOP;
        int bottom = field_22790 - PANEL_BOTTOM_MARGIN;
        UiStyles.drawInfoBox(context, x, top, x + boxWidth, bottom);
        int textX = x + 10;
        int textWidth = boxWidth - 20;

        int y = top + 8;
        y += UiStyles.drawWrappedText(context, field_22793, class_2561.method_43471("chatfilter.rules.legend_title"), textX, y, textWidth, UiStyles.TEXT_PRIMARY, UiStyles.TEXT_LINE_HEIGHT) * UiStyles.TEXT_LINE_HEIGHT;
        y += 4;
        y += UiStyles.drawWrappedText(context, field_22793, class_2561.method_43471("chatfilter.rules.symbols_hint"), textX, y, textWidth, UiStyles.TEXT_MUTED, UiStyles.TEXT_LINE_HEIGHT) * UiStyles.TEXT_LINE_HEIGHT;
        y += 4;
        y += UiStyles.drawWrappedText(context, field_22793, class_2561.method_43471("chatfilter.rules.legend_line1"), textX, y, textWidth, UiStyles.TEXT_SECONDARY, UiStyles.TEXT_LINE_HEIGHT) * UiStyles.TEXT_LINE_HEIGHT;
        y += 4;
        y += UiStyles.drawWrappedText(context, field_22793, class_2561.method_43471("chatfilter.rules.legend_line2"), textX, y, textWidth, UiStyles.TEXT_SECONDARY, UiStyles.TEXT_LINE_HEIGHT) * UiStyles.TEXT_LINE_HEIGHT;
        y += 6;

        // Lists help for each visible rule and stops once y comes within 26 px of the box bottom.
        if (visibleRuleStart >= 0 && visibleRuleEnd >= visibleRuleStart && !getMailbox().rules.isEmpty()) {
            for (int i = visibleRuleStart; i <= visibleRuleEnd; i++) {
                FilterRule rule = getMailbox().rules.get(i);
                y += UiStyles.drawWrappedText(
                        context,
                        field_22793,
                        class_2561.method_43469(
                                "chatfilter.rules.help_line",
                                class_2561.method_43471(rule.displayType()),
                                class_2561.method_43471(rule.helpText())
                        ),
                        textX,
                        y,
                        textWidth,
                        UiStyles.TEXT_SECONDARY,
                        UiStyles.TEXT_LINE_HEIGHT
                ) * UiStyles.TEXT_LINE_HEIGHT;
                y += 4;
                if (y > bottom - 26) {
                    break;
                }
            }
            return;
        }

        // Without visible rules, the type hint and the rules subheader text are shown instead.
        y += UiStyles.drawWrappedText(context, field_22793, class_2561.method_43471("chatfilter.rules.types_hint"), textX, y, textWidth, UiStyles.TEXT_SECONDARY, UiStyles.TEXT_LINE_HEIGHT) * UiStyles.TEXT_LINE_HEIGHT;
        UiStyles.drawWrappedText(context, field_22793, class_2561.method_43471("chatfilter.mailbox.rules.subheader4"), textX, y + 4, textWidth, UiStyles.TEXT_MUTED, UiStyles.TEXT_LINE_HEIGHT);
    }

    /**
     * With field_22789 = 854 the panel ends at 229 + 396 = 625, leaving 854 - 635 - 10 = 209 >=
     * 170, so help goes on the right.
     */
    private boolean hasRightSideHelpSpace() {
        int rightX = panelLeft() + panelWidth() + 10;
        int rightWidth = field_22789 - rightX - 10;
        return rightWidth >= 170;
    }

    /**
     * Links a pattern box to the index of the rule it edits, for persistEdits.
     */
    @Environment(EnvType.CLIENT)
    private record RuleWidgets(int ruleIndex, class_342 patternBox) {
    }

    /**
     * Returns the box height so callers can place content under it; generalBodyTop and
     * colorBodyTop repeat the same height formula.
     */
    private int drawTopInfoBox(class_332 context, int centerX, int contentLeft, int contentWidth, class_2561 header, class_2561 body) {
        int top = 72;
        int height = 18 + UiStyles.wrappedTextHeight(field_22793, body, contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT) + 12;
        UiStyles.drawInfoBox(context, contentLeft, top, contentLeft + contentWidth, top + height);
        context.method_27534(field_22793, header, centerX, top + 6, UiStyles.TEXT_PRIMARY);
        UiStyles.drawWrappedText(context, field_22793, body, contentLeft + 12, top + 18, contentWidth - 24, UiStyles.TEXT_SECONDARY, UiStyles.TEXT_LINE_HEIGHT);
        return height;
    }

    /**
     * Two body texts stacked under one header; its height formula is repeated in rulesBodyTop.
     */
    private int drawRulesTopInfoBox(class_332 context, int centerX, int contentLeft, int contentWidth) {
        int top = 72;
        class_2561 body1 = class_2561.method_43471("chatfilter.mailbox.rules.subheader");
        class_2561 body4 = class_2561.method_43471("chatfilter.mailbox.rules.subheader4");
        int bodyHeight = UiStyles.wrappedTextHeight(field_22793, body1, contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT)
                + UiStyles.wrappedTextHeight(field_22793, body4, contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT);
        int height = 18 + bodyHeight + 12;
        UiStyles.drawInfoBox(context, contentLeft, top, contentLeft + contentWidth, top + height);
        context.method_27534(field_22793, class_2561.method_43471("chatfilter.mailbox.rules.header"), centerX, top + 6, UiStyles.TEXT_PRIMARY);
        int y = top + 18;
        int used = UiStyles.drawWrappedText(context, field_22793, body1, contentLeft + 12, y, contentWidth - 24, UiStyles.TEXT_SECONDARY, UiStyles.TEXT_LINE_HEIGHT);
        y += used * UiStyles.TEXT_LINE_HEIGHT;
        UiStyles.drawWrappedText(context, field_22793, body4, contentLeft + 12, y, contentWidth - 24, UiStyles.TEXT_MUTED, UiStyles.TEXT_LINE_HEIGHT);
        return height;
    }

    /**
     * Must equal 72 + the drawTopInfoBox height + 14, which is where renderStaticLabels draws the
     * name label.
     */
    private int generalBodyTop(int contentWidth) {
        return 72 + 18 + UiStyles.wrappedTextHeight(field_22793, class_2561.method_43471("chatfilter.mailbox.general.subheader"), contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT) + 12 + 14;
    }

    private int colorBodyTop(int contentWidth) {
        return 72 + 18 + UiStyles.wrappedTextHeight(field_22793, class_2561.method_43471("chatfilter.mailbox.colors.subheader"), contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT) + 12 + 14;
    }

    /**
     * Uses 8 instead of 14 after the info box; buildRulesPage adds another 24 for the headings.
     */
    private int rulesBodyTop(int contentWidth) {
        return 72 + 18
                + UiStyles.wrappedTextHeight(field_22793, class_2561.method_43471("chatfilter.mailbox.rules.subheader"), contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT)
                + UiStyles.wrappedTextHeight(field_22793, class_2561.method_43471("chatfilter.mailbox.rules.subheader4"), contentWidth - 24, UiStyles.TEXT_LINE_HEIGHT)
                + 12 + 8;
    }

    /**
     * Widths are fixed for type, case and the four controls, and the value column gets the rest:
     * contentWidth 364 gives gap 4, type 74, case 50, controls 4 × 20 + 12 = 92, value 364 - 74 -
     * 50 - 92 - 12 = 136.
     */
    private void configureRuleLayout(int contentLeft, int contentWidth) {
        int compactThreshold = 300;
        // Below 300 px the compact sizes apply: contentWidth 268 gives gap 2, type 60, case 42,
        // controls 78, value 268 - 60 - 42 - 78 - 6 = 82.
        int gap = contentWidth < compactThreshold ? 2 : 4;
        int typeWidth = contentWidth < compactThreshold ? 60 : 74;
        int caseWidth = contentWidth < compactThreshold ? 42 : 50;
        int controlWidth = contentWidth < compactThreshold ? 18 : 20;
        int controlsTotal = controlWidth * 4 + gap * 3;
        int valueWidth = contentWidth - typeWidth - caseWidth - controlsTotal - gap * 3;
        int minValueWidth = 54;

        // When the value column would be under 54, the deficit is taken first from type down to
        // 52, then case down to 36, then split over the four controls down to 16 each.
        if (valueWidth < minValueWidth) {
            int deficit = minValueWidth - valueWidth;
            int typeReduce = Math.min(deficit, typeWidth - 52);
            typeWidth -= typeReduce;
            deficit -= typeReduce;

            int caseReduce = Math.min(deficit, caseWidth - 36);
            caseWidth -= caseReduce;
            deficit -= caseReduce;

            if (deficit > 0) {
                int shrinkPerControl = (int) Math.ceil(deficit / 4.0);
                controlWidth = Math.max(16, controlWidth - shrinkPerControl);
                controlsTotal = controlWidth * 4 + gap * 3;
            }

            valueWidth = contentWidth - typeWidth - caseWidth - controlsTotal - gap * 3;
        }

        // Whatever the shrinking achieved, the value column is never narrower than 54.
        valueWidth = Math.max(minValueWidth, valueWidth);

        ruleTypeX = contentLeft;
        ruleTypeWidth = typeWidth;
        ruleValueX = ruleTypeX + ruleTypeWidth + gap;
        ruleValueWidth = valueWidth;
        ruleCaseX = ruleValueX + ruleValueWidth + gap;
        ruleCaseWidth = caseWidth;
        ruleControlX = ruleCaseX + ruleCaseWidth + gap;
        ruleControlWidth = controlWidth;
        ruleControlGap = gap;
    }

    /**
     * A third of the content width, clamped to 92..120: 364 / 3 = 121 gives 120.
     */
    private int colorFieldWidth(int contentWidth) {
        return Math.max(92, Math.min(120, contentWidth / 3));
    }

    private int colorFieldX(int contentLeft, int contentWidth) {
        // Right-aligns the field with 26 px left for the swatch, but at least 84 px from the left
        // for its label: 245 + 364 - 120 - 26 = 463 beats 245 + 84 = 329.
        return Math.max(contentLeft + 84, contentLeft + contentWidth - colorFieldWidth(contentWidth) - 26);
    }

    private int panelLeft() {
        return field_22789 / 2 - panelHalfWidth();
    }

    private int panelWidth() {
        return panelHalfWidth() * 2;
    }

    private int panelHalfWidth() {
        // Clamped to 150..198 and otherwise 8 px less than half of field_22789, so the panel keeps
        // an 8 px margin on each side when there is room.
        return Math.max(150, Math.min(MAX_PANEL_HALF_WIDTH, field_22789 / 2 - 8));
    }
}
