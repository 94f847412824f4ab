package chatfilter;

import static chatfilter.model.FilterRule.RuleType.CONTAINS;
import static chatfilter.model.FilterRule.RuleType.ORIGIN;
import static chatfilter.model.FilterRule.RuleType.REGEX;
import static chatfilter.model.FilterRule.RuleType.SENDER;
import static chatfilter.model.FilterRule.RuleType.STARTS_WITH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chatfilter.client.ChatFilterClient;
import chatfilter.config.ConfigHandler;
import chatfilter.model.ChatMessageContext;
import chatfilter.model.FilterRule;
import chatfilter.model.Mailbox;
import chatfilter.model.MessageOrigin;

import java.util.List;

import net.minecraft.class_2561;
import org.junit.jupiter.api.Test;

class RoutingTest extends GameTestBase {

    @Test
    void messagesGoIntoMatchingMailboxesAndTheRestIntoTheChat() {
        // The return value tells whether the message reached the chat. It is true here because no
        // mailbox takes it.
        assertTrue(game.chat("Steve", "hello there"));
        // The "[Server]" prefix gives the message origin SERVER, which the Server mailbox's ORIGIN
        // rule catches.
        game.game("[Server] Restart in 5 minutes");
        assertFalse(game.chat("Alex", "Alex whispers to you: meet me"));

        // A message taken by a mailbox stays out of both the visible chat and MAIN_MESSAGES.
        assertEquals(List.of("hello there"), chat());
        assertEquals(List.of("hello there"), ChatFilterClient.MAIN_MESSAGES.stream().map(class_2561::getString).toList());
        assertEquals("Alex whispers to you: meet me", mailbox("Private").history.get(0).getString());
        assertEquals(1, mailbox("Private").unreadCount);
        assertEquals(1, mailbox("Server").history.size());
        assertEquals(1, mailbox("Server").unreadCount);
    }

    @Test
    void messageMatchingSeveralMailboxesGoesIntoEach() {
        mailbox("Server").rules.add(new FilterRule(CONTAINS, "meet", false));
        game.chat("Alex", "Alex whispers to you: meet me");
        assertEquals(1, mailbox("Private").history.size());
        assertEquals(1, mailbox("Server").history.size());
        // Matching several mailboxes still keeps the message out of MAIN_MESSAGES.
        assertTrue(ChatFilterClient.MAIN_MESSAGES.isEmpty());
    }

    @Test
    void ruleTypesWithAndWithoutCaseSensitivity() {
        ChatMessageContext context = new ChatMessageContext("Hello World", "Steve", MessageOrigin.PLAYER);
        // A false case flag ignores case; true requires exact case.
        assertTrue(new FilterRule(CONTAINS, "world", false).matches(context));
        assertFalse(new FilterRule(CONTAINS, "world", true).matches(context));
        assertTrue(new FilterRule(STARTS_WITH, "hello", false).matches(context));
        assertFalse(new FilterRule(STARTS_WITH, "hello", true).matches(context));
        assertFalse(new FilterRule(STARTS_WITH, "World", false).matches(context));
        assertTrue(new FilterRule(REGEX, "w.rld$", false).matches(context));
        assertFalse(new FilterRule(REGEX, "w.rld$", true).matches(context));
        assertTrue(new FilterRule(SENDER, "steve", false).matches(context));
        assertFalse(new FilterRule(SENDER, "steve", true).matches(context));
        // SENDER compares the whole name, not a prefix.
        assertFalse(new FilterRule(SENDER, "Stev", false).matches(context));
        assertTrue(new FilterRule(ORIGIN, "player", false).matches(context));
        assertFalse(new FilterRule(ORIGIN, "SERVER", false).matches(context));
    }

    @Test
    void blankPatternsAndBadRegexMatchNothing() {
        ChatMessageContext context = new ChatMessageContext("Hello World", "Steve", MessageOrigin.PLAYER);
        for (FilterRule.RuleType type : List.of(CONTAINS, STARTS_WITH, REGEX, SENDER)) {
            // A whitespace-only pattern matches nothing, so an unfinished rule catches no message.
            assertFalse(new FilterRule(type, " ", false).matches(context), type.name());
        }
        // An invalid regex counts as no match instead of throwing.
        assertFalse(new FilterRule(REGEX, "([", false).matches(context));
        Mailbox noRules = new Mailbox("Empty");
        assertFalse(noRules.shouldFilter(context));
    }

    @Test
    void originDetection() {
        assertEquals(MessageOrigin.PRIVATE, MessageOrigin.detect("Alex whispers to you: hi", "Alex"));
        // "[name -> me]" text is private even when the sender is System.
        assertEquals(MessageOrigin.PRIVATE, MessageOrigin.detect("[Alex -> me] hi", "System"));
        assertEquals(MessageOrigin.SERVER, MessageOrigin.detect("Welcome", "System"));
        // A blank sender counts as the server, like System.
        assertEquals(MessageOrigin.SERVER, MessageOrigin.detect("Welcome", " "));
        // The "[Server]" prefix wins over a player sender.
        assertEquals(MessageOrigin.SERVER, MessageOrigin.detect("[Server] Welcome", "Steve"));
        assertEquals(MessageOrigin.PLAYER, MessageOrigin.detect("Welcome", "Steve"));
    }

    @Test
    void historiesAreCutToTheConfiguredSizes() {
        ConfigHandler.settings.maxMailboxMessages = 20;
        ConfigHandler.settings.maxGlobalMessages = 50;
        // With 55 of each, the main history keeps 6..55 and Private keeps 36..55. historyTicks is
        // cut in step with history.
        for (int i = 1; i <= 55; i++) {
            game.chat("Steve", "message " + i);
            game.chat("Alex", "Alex whispers to you: " + i);
        }
        assertEquals(50, ChatFilterClient.MAIN_MESSAGES.size());
        assertEquals("message 6", ChatFilterClient.MAIN_MESSAGES.get(0).getString());
        assertEquals(20, mailbox("Private").history.size());
        assertEquals(20, mailbox("Private").historyTicks.size());
        assertEquals("Alex whispers to you: 36", mailbox("Private").history.get(0).getString());
    }

    @Test
    void activeMailboxFiltersTheChatUnlessSwitchedOff() {
        // Index 1 is Private; index 0 is the All tab. While it is active, the chat shows only its
        // messages and they stay read.
        ChatFilterClient.switchMailbox(1);
        assertFalse(game.chat("Steve", "hi"));
        assertTrue(game.chat("Alex", "Alex whispers to you: yo"));
        assertEquals(0, mailbox("Private").unreadCount);

        ConfigHandler.settings.filterChatWhenMailboxActive = false;
        assertTrue(game.chat("Steve", "hi again"));
    }

    @Test
    void matchNotifiesInTheActionBar() {
        mailbox("Server").notificationsEnabled = true;
        game.game("[Server] Restart soon");
        // The notice puts the mailbox name in brackets before the message. Nothing reaches the
        // chat, because the mailbox took the message.
        assertEquals("[Server] [Server] Restart soon", game.client.field_1705.actionBarMessage.getString());
        assertEquals(List.of(), chat());
    }

    @Test
    void notificationSwitches() {
        Mailbox server = mailbox("Server");
        server.notificationsEnabled = true;
        server.chatNotifications = true;
        ConfigHandler.settings.notifyInChat = true;
        ConfigHandler.settings.notifyInActionBar = false;
        game.game("[Server] " + "x".repeat(120));
        // The 129-character message is cut to its first 93 characters plus "..." in the chat
        // notice.
        assertEquals(List.of("[Server] [Server] " + "x".repeat(84) + "..."), chat());
        assertEquals(1, server.history.size());
        assertTrue(ChatFilterClient.MAIN_MESSAGES.isEmpty());
        assertNull(game.client.field_1705.actionBarMessage);

        ConfigHandler.settings.notifyInActionBar = true;
        server.actionBarNotifications = false;
        server.chatNotifications = false;
        game.game("[Server] quiet");
        // With both per-mailbox notice switches off, neither channel is used. The chat still holds
        // only the earlier notice.
        assertNull(game.client.field_1705.actionBarMessage);
        assertEquals(1, chat().size());

        server.actionBarNotifications = true;
        // Index 2 is Server. With notificationsOnlyForInactiveMailboxes on, the active mailbox
        // gets no notice.
        ChatFilterClient.switchMailbox(2);
        game.game("[Server] while active");
        assertNull(game.client.field_1705.actionBarMessage);
        ConfigHandler.settings.notificationsOnlyForInactiveMailboxes = false;
        game.game("[Server] now");
        assertEquals("[Server] [Server] now", game.client.field_1705.actionBarMessage.getString());

        server.notificationsEnabled = false;
        game.game("[Server] off");
        // Switching notifications off silences the mailbox. The old action bar text stays because
        // nothing overwrites it.
        assertEquals("[Server] [Server] now", game.client.field_1705.actionBarMessage.getString());
    }
}
