/*
 * Sorts incoming chat and game messages into per-mailbox histories or a main history. It decides
 * whether each message still appears in the chat widget and draws a clickable, draggable row of
 * tabs that selects which history is shown. Messages pass through routeIncomingMessage, which
 * appends to bounded message lists with parallel tick lists and sends notifications; switchMailbox
 * and refreshVisibleChat replay the selected history into the chat. Shared static state is
 * activeMailboxIndex, MAIN_MESSAGES with MAIN_MESSAGE_TICKS, and routingSuppressionDepth, which
 * lets messages this class sends itself pass through unrouted. Drawing and click hit-testing both
 * rebuild the layout with buildVisibleTabs and getTabsStartX, so they agree.
 */
package chatfilter.client;

import chatfilter.client.gui.ClientSettingsScreen;
import chatfilter.client.gui.FilterSettingsScreen;
import chatfilter.client.gui.MailboxEditorScreen;
import chatfilter.client.gui.ProfileManagementScreen;
import chatfilter.client.gui.SettingsHubScreen;
import chatfilter.config.ClientSettings;
import chatfilter.config.ConfigHandler;
import chatfilter.model.ChatMessageContext;
import chatfilter.model.Mailbox;
import chatfilter.model.MessageOrigin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_2561;
import net.minecraft.class_303;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_408;

@Environment(EnvType.CLIENT)
public class ChatFilterClient implements ClientModInitializer {
    private static final int TAB_LEFT_MARGIN = 2;
    private static final int TAB_RIGHT_MARGIN = 2;
    /**
     * summarizeMessage keeps 93 characters plus "..." when text is longer than this, so a summary
     * is at most 96 characters.
     */
    private static final int MAX_NOTIFICATION_LENGTH = 96;
    private static final int CHAT_BOTTOM_MARGIN = 40;
    private static final int TAB_CHAT_GAP = 2;
    private static final int TAB_CHAT_FOCUSED_LIFT = 4;
    /**
     * getTabY subtracts these bases from the configured offset, so an offset equal to the base (28
     * open, 24 closed) puts the tabs exactly at chatAnchorTopY.
     */
    private static final int TOP_OPEN_BASE_OFFSET = 28;
    private static final int TOP_CLOSED_BASE_OFFSET = 24;
    /**
     * A counter rather than a flag, so nested runWithRoutingSuppressed calls keep suppression on
     * until the outermost one returns.
     */
    private static int routingSuppressionDepth = 0;
    /**
     * The reflection lookup runs once: this records that it was tried, chatReflectionAvailable
     * records whether it worked, and a failure is not retried.
     */
    private static boolean chatReflectionInitialized = false;
    private static boolean chatReflectionAvailable = false;
    private static Field chatTrimmedMessagesField;
    private static Field chatScrollbarPosField;

    /**
     * Holds messages that matched no mailbox; MAIN_MESSAGE_TICKS stores each one's arrival tick at
     * the same index, and both lists are trimmed together.
     */
    public static final List<class_2561> MAIN_MESSAGES = new ArrayList<>();
    private static final List<Integer> MAIN_MESSAGE_TICKS = new ArrayList<>();
    /**
     * 0 selects the main tab, n selects ConfigHandler.mailboxes.get(n - 1); out-of-range values
     * are reset to 0 by ensureActiveMailboxValid.
     */
    public static int activeMailboxIndex = 0;

    private class_304 settingsKey;
    private boolean draggingTabPosition = false;
    /**
     * Carries the fractional part of drag movement, so slow drags that move less than a pixel per
     * event still add up to whole steps.
     */
    private double dragRemainderX = 0.0;

    @Override
    public void onInitializeClient() {
        // Must run first, because every handler registered below reads ConfigHandler.settings or
        // ConfigHandler.mailboxes.
        ConfigHandler.load();
        registerKeybinding();
        registerMessageFilter();
        registerHud();
        registerTabClicks();
    }

    private void registerKeybinding() {
        settingsKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.chatfilter.settings",
                class_3675.class_307.field_1668,
                299,
                class_304.class_11900.field_62557
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (settingsKey.method_1436()) {
                // Opens FilterSettingsScreen over the current screen unless one of the mod's five
                // screens is already shown, in which case method_25419 is called on it instead.
                if (!(client.field_1755 instanceof FilterSettingsScreen)
                        && !(client.field_1755 instanceof ClientSettingsScreen)
                        && !(client.field_1755 instanceof MailboxEditorScreen)
                        && !(client.field_1755 instanceof SettingsHubScreen)
                        && !(client.field_1755 instanceof ProfileManagementScreen)) {
                    client.method_1507(new FilterSettingsScreen(client.field_1755));
                } else {
                    client.field_1755.method_25419();
                }
            }
        });
    }

    private void registerMessageFilter() {
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            // A null sender is named "System", the same name that game messages use below.
            String senderName = sender != null ? sender.name() : "System";
            return routeIncomingMessage(message, senderName);
        });

        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // Overlay messages are let through and never stored or counted.
            if (overlay) return true;
            return routeIncomingMessage(message, "System");
        });
    }

    /**
     * Returns the ALLOW result: true keeps the message in the chat widget, false hides it. A
     * message is stored in every mailbox it matches, or in the main history if it matches none.
     * For example, with the main tab active, a message matching only the second mailbox goes into
     * mailboxes.get(1), raises its unread count and returns false, so it is hidden from the main
     * view.
     */
    private boolean routeIncomingMessage(class_2561 message, String senderName) {
        // Messages sent from inside runWithRoutingSuppressed are shown as they are, so replayed
        // history and notifications are never stored again or routed in a loop.
        if (isRoutingSuppressed()) {
            return true;
        }

        String content = message.getString();
        ChatMessageContext context = new ChatMessageContext(
                content,
                senderName,
                MessageOrigin.detect(content, senderName)
        );

        List<Mailbox> mailboxes = ConfigHandler.mailboxes;

        boolean matchedAnyMailbox = false;

        class_310 client = class_310.method_1551();
        // The tick is read once, so every stored copy of this message shares one arrival tick for
        // the fade estimate in visibleChatLineCount.
        int addedTick = client.field_1705.method_1738();
        for (int i = 0; i < mailboxes.size(); i++) {
            Mailbox mailbox = mailboxes.get(i);
            if (mailbox.shouldFilter(context)) {
                matchedAnyMailbox = true;
                appendBoundedWithTicks(mailbox.history, mailbox.historyTicks, message, addedTick, ConfigHandler.settings.maxMailboxMessages);
                // Unread counts only grow for mailboxes that are not on screen; index i + 1 is the
                // tab index of mailbox i.
                if (activeMailboxIndex != i + 1) {
                    mailbox.unreadCount++;
                }
                notifyMailboxMatch(mailbox, message, i + 1);
            }
        }

        if (!matchedAnyMailbox) {
            appendBoundedWithTicks(MAIN_MESSAGES, MAIN_MESSAGE_TICKS, message, addedTick, ConfigHandler.settings.maxGlobalMessages);
        }

        // The main tab shows only messages that no mailbox claimed.
        if (activeMailboxIndex == 0) {
            return !matchedAnyMailbox;
        }
        if (!ConfigHandler.settings.filterChatWhenMailboxActive) {
            return true;
        }
        // A stale index, for example after a mailbox was removed, falls back to the main tab for
        // this and later messages.
        if (activeMailboxIndex - 1 >= mailboxes.size()) {
            activeMailboxIndex = 0;
            return !matchedAnyMailbox;
        }

        Mailbox activeMailbox = mailboxes.get(activeMailboxIndex - 1);
        // With a mailbox tab active, only that mailbox's matches reach the chat; unmatched
        // messages are still kept in MAIN_MESSAGES.
        return activeMailbox.shouldFilter(context);
    }

    private void registerHud() {
        HudRenderCallback.EVENT.register((guiGraphics, tickDelta) -> {
            class_310 client = class_310.method_1551();
            if (client.field_1690.field_1842 || client.field_1724 == null) return;

            // Unless showTabsWhenChatClosed is set, tabs are drawn only while the current screen
            // is a class_408.
            if (!ConfigHandler.settings.showTabsWhenChatClosed && !(client.field_1755 instanceof class_408)) {
                return;
            }
            // Validated before building tabs, so the active flags and hiding rules use an index
            // that exists.
            ensureActiveMailboxValid();

            int y = getTabY(client);
            List<TabEntry> tabs = buildVisibleTabs(client);
            int maxRight = client.method_22683().method_4486() - TAB_RIGHT_MARGIN;
            int x = getTabsStartX(client, tabs, maxRight);
            for (TabEntry tab : tabs) {
                // The first tab that would cross maxRight ends the row, and any tabs after it are
                // dropped even if they are narrower; handleTabClick stops at the same point, so
                // undrawn tabs cannot be clicked.
                if (x + tab.width() > maxRight) {
                    break;
                }
                drawTab(guiGraphics, client, x, y, tab.label(), tab.active(), tab.unreadCount(), tab.mailbox());
                x += tab.width() + ConfigHandler.settings.tabSpacing;
            }
        });
    }

    private void registerTabClicks() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // With a screen open, F10 reaches the screen, not settingsKey: close the mod's screens here.
            if (screen instanceof FilterSettingsScreen || screen instanceof ClientSettingsScreen || screen instanceof MailboxEditorScreen
                    || screen instanceof SettingsHubScreen || screen instanceof ProfileManagementScreen) {
                // Registered on each init of these screens, since screen event listeners are
                // attached per screen instance.
                ScreenKeyboardEvents.afterKeyPress(screen).register((scr, input) -> {
                    if (settingsKey.method_1417(input)) scr.method_25419();
                });
            }
            if (!(screen instanceof class_408)) return;

            // Right button drags the tab row horizontally, left button selects a tab.
            ScreenMouseEvents.afterMouseClick(screen).register((scr, context, consumed) -> {
                // Button 1 in the tab row starts a drag and claims the click even if another
                // handler already consumed it; comp_4799 is passed as the Y coordinate.
                if (context.method_74245() == 1 && isMouseInTabRow(client, context.comp_4799())) {
                    draggingTabPosition = true;
                    dragRemainderX = 0.0;
                    return true;
                }
                // A left click is handled only if nothing else consumed it and it lies in the tab
                // row; comp_4798 is then passed as the X coordinate.
                if (!consumed && context.method_74245() == 0) {
                    if (!isMouseInTabRow(client, context.comp_4799())) {
                        return false;
                    }
                    return handleTabClick(context.comp_4798());
                }
                return false;
            });

            ScreenMouseEvents.afterMouseDrag(screen).register((scr, context, deltaX, deltaY, consumed) -> {
                if (draggingTabPosition && context.method_74245() == 1) {
                    // Example: drag deltas of 0.4, 0.4 and 0.4 leave 0.4 and 0.8 with no move,
                    // then 1.2 gives a step of 1 and keeps 0.2. The int cast truncates toward
                    // zero, so -0.6 waits as well.
                    dragRemainderX += deltaX;
                    int delta = (int) dragRemainderX;
                    if (delta == 0) {
                        return true;
                    }
                    dragRemainderX -= delta;
                    int nextOffset = ConfigHandler.settings.tabXOffset + delta;
                    // The offset is clamped to the range -200 to 200.
                    ConfigHandler.settings.tabXOffset = Math.max(-200, Math.min(200, nextOffset));
                    return true;
                }
                return false;
            });

            ScreenMouseEvents.afterMouseRelease(screen).register((scr, context, consumed) -> {
                if (draggingTabPosition && context.method_74245() == 1) {
                    draggingTabPosition = false;
                    dragRemainderX = 0.0;
                    // Saved once on release rather than on every drag step.
                    ConfigHandler.save();
                    return true;
                }
                return false;
            });
        });
    }

    /**
     * Repeats the layout from registerHud: same start X, same spacing and same overflow break.
     * Both edges are inclusive, so when tabSpacing is 0 a shared border pixel goes to the earlier
     * tab.
     */
    private boolean handleTabClick(double mouseX) {
        class_310 client = class_310.method_1551();
        double maxRight = client.method_22683().method_4486() - TAB_RIGHT_MARGIN;
        List<TabEntry> tabs = buildVisibleTabs(client);
        double currentX = getTabsStartX(client, tabs, (int) maxRight);
        for (TabEntry tab : tabs) {
            if (currentX + tab.width() > maxRight) {
                break;
            }
            if (mouseX >= currentX && mouseX <= currentX + tab.width()) {
                switchMailbox(tab.mailboxIndex());
                return true;
            }
            currentX += tab.width() + ConfigHandler.settings.tabSpacing;
        }
        return false;
    }

    /**
     * Each colour uses the mailbox's own value, with the global setting passed as the fallback;
     * the main tab (mailbox null) always uses the globals. The unread text colour applies only
     * when the counter is enabled, the count is above 0 and the mailbox shows its badge. The main
     * tab's count is always 0, so it never uses that colour.
     */
    private void drawTab(class_332 graphics, class_310 client, int x, int y, String text, boolean active, int unreadCount, Mailbox mailbox) {
        int width = tabWidth(client, text);
        int background = active
                ? (mailbox != null
                ? mailbox.effectiveActiveTabBackgroundColor(ConfigHandler.settings.activeTabBackgroundColor)
                : ConfigHandler.settings.activeTabBackgroundColor)
                : (mailbox != null
                ? mailbox.effectiveTabBackgroundColor(ConfigHandler.settings.tabBackgroundColor)
                : ConfigHandler.settings.tabBackgroundColor);
        int baseTextColor = mailbox != null
                ? mailbox.effectiveTabTextColor(ConfigHandler.settings.tabTextColor)
                : ConfigHandler.settings.tabTextColor;
        int unreadColor = mailbox != null
                ? mailbox.effectiveUnreadTextColor(ConfigHandler.settings.unreadTextColor)
                : ConfigHandler.settings.unreadTextColor;
        int textColor = ConfigHandler.settings.showUnreadCounter && unreadCount > 0 && (mailbox == null || mailbox.showUnreadBadge)
                ? unreadColor
                : baseTextColor;

        graphics.method_25294(x, y, x + width, y + ConfigHandler.settings.tabHeight, background);
        // Text is inset by tabPadding, matching the padding tabWidth adds on each side.
        graphics.method_51433(client.field_1772, text, x + ConfigHandler.settings.tabPadding, y + 2, textColor, false);
    }

    /**
     * An invalid index falls back to the main tab, and selecting a mailbox clears its unread
     * count. The history is replayed only when client.field_1687 is set and
     * restoreMessagesOnTabSwitch is on.
     */
    public static void switchMailbox(int index) {
        activeMailboxIndex = normalizeMailboxIndex(index);
        if (activeMailboxIndex > 0 && activeMailboxIndex - 1 < ConfigHandler.mailboxes.size()) {
            ConfigHandler.mailboxes.get(activeMailboxIndex - 1).unreadCount = 0;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;
        if (!ConfigHandler.settings.restoreMessagesOnTabSwitch) return;

        renderActiveMailboxMessages();
    }

    /**
     * Replays the active history whatever restoreMessagesOnTabSwitch says.
     */
    public static void refreshVisibleChat() {
        renderActiveMailboxMessages();
    }

    private static void ensureActiveMailboxValid() {
        if (activeMailboxIndex > 0 && activeMailboxIndex - 1 >= ConfigHandler.mailboxes.size()) {
            activeMailboxIndex = 0;
        }
    }

    /**
     * With three mailboxes, 3 stays 3, while 4, 0 and -1 all become 0.
     */
    private static int normalizeMailboxIndex(int requestedIndex) {
        if (requestedIndex <= 0) {
            return 0;
        }
        return requestedIndex - 1 < ConfigHandler.mailboxes.size() ? requestedIndex : 0;
    }

    private static int getTabY(class_310 client) {
        boolean chatFocused = client.field_1755 instanceof class_408;
        int offset = chatFocused
                ? ConfigHandler.settings.tabYOffsetChatOpen
                : ConfigHandler.settings.tabYOffsetChatClosed;
        int rawY;
        // In top mode the tabs follow the chat's top edge; otherwise the offset is measured up
        // from the screen bottom, e.g. height 240, offset 40 and tabHeight 12 give y 188.
        if (ConfigHandler.settings.tabVerticalPosition == ClientSettings.TAB_POSITION_TOP) {
            int baseOffset = chatFocused ? TOP_OPEN_BASE_OFFSET : TOP_CLOSED_BASE_OFFSET;
            rawY = chatAnchorTopY(client, chatFocused) + (offset - baseOffset);
        } else {
            rawY = client.method_22683().method_4502() - offset - ConfigHandler.settings.tabHeight;
        }
        int minY = TAB_CHAT_GAP;
        // Math.max keeps maxY at least minY on very short screens, so the clamp below stays valid.
        int maxY = Math.max(minY, client.method_22683().method_4502() - ConfigHandler.settings.tabHeight - TAB_CHAT_GAP);
        return Math.max(minY, Math.min(maxY, rawY));
    }

    /**
     * Finds the chat's top edge in GUI coordinates and puts the tab row above it. Example with
     * scale 1, height 240, 5 lines of height 9 and tabHeight 12: bottom 200, top 155, result 141
     * unfocused, or 132 focused after a lift of max(4, 9).
     */
    private static int chatAnchorTopY(class_310 client, boolean chatFocused) {
        double chatScale = client.field_1690.method_42554().method_41753();
        // A scale of zero or less would divide by zero below, so the tabs go to the top gap.
        if (chatScale <= 0.0) {
            return TAB_CHAT_GAP;
        }

        int visibleLines = visibleChatLineCount(client, chatFocused);
        int lineHeight = (int) (9.0 * (client.field_1690.method_42546().method_41753() + 1.0));
        int guiHeight = client.method_22683().method_4502();
        int chatBottomScaled = (int) Math.floor((guiHeight - CHAT_BOTTOM_MARGIN) / chatScale);
        int chatTopScaled = chatBottomScaled - visibleLines * lineHeight;
        int focusedLift = chatFocused ? Math.max(TAB_CHAT_FOCUSED_LIFT, lineHeight) : 0;
        return (int) Math.round(chatTopScaled * chatScale) - ConfigHandler.settings.tabHeight - TAB_CHAT_GAP - focusedLift;
    }

    /**
     * Prefers the count read from the chat widget and falls back to estimating from this class's
     * own history, newest message first, until a page is full.
     */
    private static int visibleChatLineCount(class_310 client, boolean chatFocused) {
        class_338 chat = client.field_1705.method_1743();
        int linesPerPage = Math.max(1, chat.method_1813());
        int reflectedLines = visibleChatLineCountFromRenderedChat(client, linesPerPage, chatFocused);
        if (reflectedLines > 0) {
            return reflectedLines;
        }
        // Fallback: estimate the visible lines from our own message history.
        List<class_2561> messages = displayedMessagesForActiveMailbox();
        List<Integer> ticks = displayedMessageTicksForActiveMailbox();
        if (messages.isEmpty() || ticks.isEmpty()) {
            return 1;
        }

        // Wrapping width is the method_1806 width divided by the chat scale, floored, so wrapped
        // line counts match the unscaled layout.
        int splitWidth = class_3532.method_15357(
                class_338.method_1806(client.field_1690.method_42556().method_41753()) / client.field_1690.method_42554().method_41753()
        );
        int guiTicks = client.field_1705.method_1738();
        float chatOpacity = client.field_1690.method_42542().method_41753().floatValue() * 0.9F + 0.1F;
        int visibleLines = 0;
        for (int i = messages.size() - 1; i >= 0 && visibleLines < linesPerPage; i--) {
            // Messages without a matching tick are skipped rather than given a guessed age.
            if (i >= ticks.size()) {
                continue;
            }
            // Same fade-out curve the chat uses for unfocused lines.
            int age = guiTicks - ticks.get(i);
            // Ages up to 180 ticks give alpha 1, age 190 gives (0.05 * 10)^2 = 0.25, and 200 or
            // more gives 0.
            double alpha = 1.0 - age / 200.0;
            alpha *= 10.0;
            alpha = Math.max(0.0, Math.min(1.0, alpha));
            alpha *= alpha;
            // While focused, faded lines still count, because only unfocused lines are hidden by
            // fading.
            if (!chatFocused && (float) alpha * chatOpacity <= 1.0E-5F) {
                continue;
            }
            int wrappedLines = Math.max(1, client.field_1772.method_1728(messages.get(i), splitWidth).size());
            visibleLines = Math.min(linesPerPage, visibleLines + wrappedLines);
        }
        return Math.max(1, visibleLines);
    }

    @SuppressWarnings("unchecked")
    private static int visibleChatLineCountFromRenderedChat(class_310 client, int linesPerPage, boolean chatFocused) {
        if (!ensureChatReflectionReady()) {
            return -1;
        }

        try {
            class_338 chat = client.field_1705.method_1743();
            List<class_303.class_7590> trimmedMessages = (List<class_303.class_7590>) chatTrimmedMessagesField.get(chat);
            int scrollbarPos = chatScrollbarPosField.getInt(chat);
            int maxVisible = Math.min(Math.max(0, trimmedMessages.size() - scrollbarPos), linesPerPage);
            if (maxVisible <= 0) {
                return 1;
            }
            if (chatFocused) {
                return maxVisible;
            }

            int guiTicks = client.field_1705.method_1738();
            float chatOpacity = client.field_1690.method_42542().method_41753().floatValue() * 0.9F + 0.1F;
            int visible = 0;
            for (int i = 0; i < maxVisible; i++) {
                class_303.class_7590 line = trimmedMessages.get(i + scrollbarPos);
                int age = guiTicks - line.comp_895();
                double alpha = 1.0 - age / 200.0;
                alpha *= 10.0;
                alpha = Math.max(0.0, Math.min(1.0, alpha));
                alpha *= alpha;
                if ((float) alpha * chatOpacity > 1.0E-5F) {
                    visible++;
                }
            }
            return Math.max(1, visible);
        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * Tries the two fields by name first and then by type: the first non-static int field, and the
     * first List field whose single type argument is class_303.class_7590 or a subtype. Any name
     * already found is kept.
     */
    private static boolean ensureChatReflectionReady() {
        if (chatReflectionInitialized) {
            return chatReflectionAvailable;
        }
        chatReflectionInitialized = true;
        try {
            try {
                chatTrimmedMessagesField = class_338.class.getDeclaredField("trimmedMessages");
                chatScrollbarPosField = class_338.class.getDeclaredField("chatScrollbarPos");
            } catch (NoSuchFieldException ignored) {
                // Field names differ under other mappings; pick the fields by type instead.
                for (Field field : class_338.class.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    if (chatScrollbarPosField == null && field.getType() == int.class) {
                        chatScrollbarPosField = field;
                    }
                    if (chatTrimmedMessagesField == null && List.class.isAssignableFrom(field.getType())) {
                        Type genericType = field.getGenericType();
                        if (genericType instanceof ParameterizedType parameterizedType) {
                            Type[] args = parameterizedType.getActualTypeArguments();
                            if (args.length == 1 && args[0] instanceof Class<?> argClass && class_303.class_7590.class.isAssignableFrom(argClass)) {
                                chatTrimmedMessagesField = field;
                            }
                        }
                    }
                }
            }
            // Both fields are required; if either is missing the result is cached as unavailable.
            if (chatTrimmedMessagesField == null || chatScrollbarPosField == null) {
                chatReflectionAvailable = false;
                return false;
            }
            chatTrimmedMessagesField.setAccessible(true);
            chatScrollbarPosField.setAccessible(true);
            chatReflectionAvailable = true;
        } catch (Exception ignored) {
            chatReflectionAvailable = false;
        }
        return chatReflectionAvailable;
    }

    /**
     * Uses the same getTabY as drawing, inclusive at both edges.
     */
    private boolean isMouseInTabRow(class_310 client, double mouseY) {
        int tabY = getTabY(client);
        return mouseY >= tabY && mouseY <= tabY + ConfigHandler.settings.tabHeight;
    }

    /**
     * The active tab is never hidden; other mailboxes hide only if the option is on, their history
     * is empty and nothing is unread. Hidden tabs leave the layout, so later tabs move left.
     */
    private boolean shouldHideMailboxFromTabs(Mailbox mailbox, int mailboxIndex) {
        return ConfigHandler.settings.hideEmptyMailboxes
                && mailboxIndex != activeMailboxIndex
                && mailbox.history.isEmpty()
                && mailbox.unreadCount == 0;
    }

    /**
     * mailboxIndex is 1-based, matching activeMailboxIndex. Each notification channel needs both
     * its global flag and the mailbox's own flag. Sends happen under routing suppression, so if
     * the notification comes back into routeIncomingMessage it is shown as is rather than stored
     * or notified again.
     */
    private void notifyMailboxMatch(Mailbox mailbox, class_2561 message, int mailboxIndex) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        if (!mailbox.notificationsEnabled) return;
        if (!ConfigHandler.settings.notifyInActionBar && !ConfigHandler.settings.notifyInChat) return;
        if (ConfigHandler.settings.notificationsOnlyForInactiveMailboxes && activeMailboxIndex == mailboxIndex) return;

        class_2561 notification = class_2561.method_43469(
                "chatfilter.notification.mailbox",
                mailbox.displayName(),
                summarizeMessage(message.getString())
        );

        if (ConfigHandler.settings.notifyInActionBar && mailbox.actionBarNotifications) {
            runWithRoutingSuppressed(() -> client.field_1724.method_7353(notification, true));
        }
        if (ConfigHandler.settings.notifyInChat && mailbox.chatNotifications) {
            runWithRoutingSuppressed(() -> client.field_1724.method_7353(notification, false));
        }
    }

    private String getTabLabel(Mailbox mailbox) {
        String label = mailbox.displayName();
        // For example "Trade" with 3 unread becomes "Trade (3)", and tabWidth then includes the
        // badge.
        if (ConfigHandler.settings.showUnreadCounter && mailbox.showUnreadBadge && mailbox.unreadCount > 0) {
            label += " (" + mailbox.unreadCount + ")";
        }
        return label;
    }

    /**
     * Drops the oldest entries from the front; a maxSize of 0 or less leaves the list empty.
     */
    private static void appendBounded(List<class_2561> target, class_2561 message, int maxSize) {
        target.add(message);
        while (target.size() > maxSize) {
            target.remove(0);
        }
    }

    /**
     * Ticks are trimmed to the same bound and then to the message count, so index k of both lists
     * refers to the same message.
     */
    private static void appendBoundedWithTicks(List<class_2561> messages, List<Integer> ticks, class_2561 message, int addedTick, int maxSize) {
        appendBounded(messages, message, maxSize);
        ticks.add(addedTick);
        while (ticks.size() > maxSize) {
            ticks.remove(0);
        }
        while (ticks.size() > messages.size()) {
            ticks.remove(0);
        }
    }

    /**
     * A stale index gives the main history, the same fallback as the tick lookup below.
     */
    private static List<class_2561> displayedMessagesForActiveMailbox() {
        if (activeMailboxIndex == 0 || activeMailboxIndex - 1 >= ConfigHandler.mailboxes.size()) {
            return MAIN_MESSAGES;
        }
        return ConfigHandler.mailboxes.get(activeMailboxIndex - 1).history;
    }

    private static List<Integer> displayedMessageTicksForActiveMailbox() {
        if (activeMailboxIndex == 0 || activeMailboxIndex - 1 >= ConfigHandler.mailboxes.size()) {
            return MAIN_MESSAGE_TICKS;
        }
        return ConfigHandler.mailboxes.get(activeMailboxIndex - 1).historyTicks;
    }

    /**
     * Before replaying, the tick list is made the same length as the messages: extra oldest ticks
     * are removed, and missing ones are added at the front with the current tick. Messages are
     * then sent oldest first after method_1808(false), all under routing suppression so that any
     * trip back through routeIncomingMessage does not store them twice.
     */
    private static void renderActiveMailboxMessages() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;

        ensureActiveMailboxValid();
        List<class_2561> messages = displayedMessagesForActiveMailbox();
        List<Integer> ticks = displayedMessageTicksForActiveMailbox();
        while (ticks.size() > messages.size()) {
            ticks.remove(0);
        }
        int now = client.field_1705.method_1738();
        while (ticks.size() < messages.size()) {
            ticks.add(0, now);
        }

        runWithRoutingSuppressed(() -> {
            client.field_1705.method_1743().method_1808(false);
            for (class_2561 message : messages) {
                client.field_1705.method_1743().method_1812(message);
            }
        });
    }

    private static boolean isRoutingSuppressed() {
        return routingSuppressionDepth > 0;
    }

    private static void runWithRoutingSuppressed(Runnable action) {
        routingSuppressionDepth++;
        try {
            action.run();
        } finally {
            routingSuppressionDepth--;
        }
    }

    private int tabWidth(class_310 client, String text) {
        return client.field_1772.method_1727(text) + ConfigHandler.settings.tabPadding * 2;
    }

    /**
     * The main tab is always first with index 0. Mailbox tabs keep their 1-based config index even
     * when earlier ones are hidden, so a click selects the right mailbox.
     */
    private List<TabEntry> buildVisibleTabs(class_310 client) {
        List<TabEntry> tabs = new ArrayList<>();
        String allLabel = class_2561.method_43471("chatfilter.tab.all").getString();
        tabs.add(new TabEntry(allLabel, tabWidth(client, allLabel), activeMailboxIndex == 0, 0, null));

        for (int i = 0; i < ConfigHandler.mailboxes.size(); i++) {
            Mailbox mailbox = ConfigHandler.mailboxes.get(i);
            if (!shouldHideMailboxFromTabs(mailbox, i + 1)) {
                String label = getTabLabel(mailbox);
                tabs.add(new TabEntry(label, tabWidth(client, label), activeMailboxIndex == i + 1, i + 1, mailbox));
            }
        }
        return tabs;
    }

    /**
     * Example: width 320 (maxRight 318) with tabs of 40 and 50 and spacing 4 gives a total of 94.
     * Centre starts at 113 and right at 224, then tabXOffset is added and the result is clamped
     * between 2 and 224. When the row is wider than the space, maxStart is 2 and the draw loop
     * drops the tabs that overflow.
     */
    private int getTabsStartX(class_310 client, List<TabEntry> tabs, int maxRight) {
        int totalWidth = 0;
        for (int i = 0; i < tabs.size(); i++) {
            totalWidth += tabs.get(i).width();
            if (i + 1 < tabs.size()) {
                totalWidth += ConfigHandler.settings.tabSpacing;
            }
        }

        int maxStart = Math.max(TAB_LEFT_MARGIN, maxRight - totalWidth);
        int startX = switch (ConfigHandler.settings.tabAlignment) {
            case ClientSettings.TAB_ALIGN_CENTER -> client.method_22683().method_4486() / 2 - totalWidth / 2;
            case ClientSettings.TAB_ALIGN_RIGHT -> client.method_22683().method_4486() - TAB_RIGHT_MARGIN - totalWidth;
            default -> TAB_LEFT_MARGIN;
        };
        startX += ConfigHandler.settings.tabXOffset;
        startX = Math.max(TAB_LEFT_MARGIN, startX);
        return Math.min(startX, maxStart);
    }

    private String summarizeMessage(String message) {
        if (message == null) {
            return "";
        }

        // Line breaks become spaces and the text is trimmed before measuring, so a 120-character
        // message becomes 93 characters plus "...".
        String normalized = message.replace('\n', ' ').replace('\r', ' ').trim();
        if (normalized.length() <= MAX_NOTIFICATION_LENGTH) {
            return normalized;
        }
        return normalized.substring(0, MAX_NOTIFICATION_LENGTH - 3) + "...";
    }

    // mailboxIndex 0 is the "all" tab; mailboxes start at 1.
    @Environment(EnvType.CLIENT)
    private record TabEntry(String label, int width, boolean active, int mailboxIndex, Mailbox mailbox, int unreadCount) {
        /**
         * The unread count is taken when the tab is built, and it is 0 for the main tab, which has
         * no mailbox.
         */
        private TabEntry(String label, int width, boolean active, int mailboxIndex, Mailbox mailbox) {
            this(label, width, active, mailboxIndex, mailbox, mailbox == null ? 0 : mailbox.unreadCount);
        }
    }
}
