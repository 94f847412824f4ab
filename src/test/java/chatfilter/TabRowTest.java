package chatfilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chatfilter.client.ChatFilterClient;
import chatfilter.config.ClientSettings;
import chatfilter.config.ConfigHandler;
import chatfilter.model.Mailbox;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class TabRowTest extends GameTestBase {

    private static void threeMessages() {
        run("chat Steve hello there", "game [Server] Restart in 5 minutes", "chat Alex Alex whispers to you: meet me");
    }

    @Test
    void tabRowShowsAllAndEachMailboxWithUnreadCounts() {
        // In a 960 by 540 frame, All spans x 2..30 and the next tab starts at 35, so tabs are 5
        // apart. Text sits 5 in and 2 down. The active tab uses #90FFFFFF, and unread counts
        // appear as "(n)".
        threeMessages();
        assertEquals(List.of(
                "fill 2,504..30,516 #90FFFFFF", "text 7,506 #FFFFFFFF \"All\"",
                "fill 35,504..111,516 #90000000", "text 40,506 #FFFF5555 \"Private (1)\"",
                "fill 116,504..186,516 #90000000", "text 121,506 #FFFF5555 \"Server (1)\""), tabRow());
    }

    @Test
    void alignmentPositionAndOffsets() {
        ClientSettings settings = ConfigHandler.settings;
        settings.tabAlignment = ClientSettings.TAB_ALIGN_RIGHT;
        // Without messages the row is 136 wide and keeps a 2-pixel margin from the right edge.
        assertEquals(960 - 2 - 136, tabBox("All")[0]);
        settings.tabAlignment = ClientSettings.TAB_ALIGN_CENTER;
        // Centred puts the middle of the row at 480.
        assertEquals(480 - 68, tabBox("All")[0]);
        settings.tabAlignment = ClientSettings.TAB_ALIGN_LEFT;
        settings.tabXOffset = 10;
        settings.tabYOffsetChatClosed = 30;
        // The X offset adds to the 2-pixel margin. The top is the closed-chat offset plus the
        // 12-pixel tab height above the bottom.
        assertEquals(List.of(12, 540 - 30 - 12), List.of(tabBox("All")[0], tabBox("All")[1]));
        run("chatscreen");
        // With the chat open, its own offset of 28 applies.
        assertEquals(540 - 28 - 12, tabBox("All")[1]);
        settings.tabVerticalPosition = ClientSettings.TAB_POSITION_TOP;
        run("esc");
        // over the chat's top (one line: 540 - 40 - 9), less tab height and gap, plus (30 - 24)
        assertEquals(491 - 12 - 2 + 6, tabBox("All")[1]);
    }

    @Test
    void tabRowVisibility() {
        ConfigHandler.settings.hideEmptyMailboxes = true;
        // With hideEmptyMailboxes on and no messages, only All's fill and text remain.
        assertEquals(2, tabRow().size());
        run("chat Alex Alex whispers to you: hi");
        assertTrue(tabRow().get(3).endsWith("\"Private (1)\""));

        ConfigHandler.settings.showTabsWhenChatClosed = false;
        // With showTabsWhenChatClosed off, the closed chat shows no row, but the chat screen does.
        assertEquals(List.of(), tabRow());
        run("chatscreen");
        assertEquals(4, tabRow().size());
        // Setting field_1842 hides the row even while the chat is open.
        game.client.field_1690.field_1842 = true;
        assertEquals(List.of(), tabRow());
    }

    @Test
    void customColoursAndUnreadBadge() {
        Mailbox server = mailbox("Server");
        server.useCustomColors = true;
        server.tabBackgroundColor = 0xFF112233;
        server.tabTextColor = 0xFF445566;
        server.unreadTextColor = 0xFF00FF00;
        // Custom colours replace the theme. With no unread count the label is the bare name, so
        // Server starts at 92.
        assertEquals(List.of("fill 92,504..138,516 #FF112233", "text 97,506 #FF445566 \"Server\""), tabRow().subList(4, 6));
        run("game [Server] hi");
        assertEquals("text 97,506 #FF00FF00 \"Server (1)\"", tabRow().get(5));

        server.showUnreadBadge = false;
        // With the badge off, neither the count nor the unread colour is shown, even though the
        // message is unread.
        assertEquals("text 97,506 #FF445566 \"Server\"", tabRow().get(5));
    }

    @Test
    void clickOnTabSwitchesMailboxAndRestoresItsMessages() {
        threeMessages();
        run("chatscreen");
        int[] box = tabBox("Private");
        run("click " + (box[0] + 5) + " " + (box[1] + 5));

        assertEquals(1, ChatFilterClient.activeMailboxIndex);
        assertEquals(0, mailbox("Private").unreadCount);
        assertEquals(List.of("Alex whispers to you: meet me"), chat());
        // Private is now active and drawn in the active colour, and its read label drops the
        // count, so the box ends at 87.
        assertEquals("fill 35,500..87,512 #90FFFFFF", tabRow().get(2));

        // The row stays at the same height while the chat is open, so the old y still hits the All
        // tab.
        run("click " + (tabBox("All")[0] + 5) + " " + (box[1] + 5));
        assertEquals(List.of("hello there"), chat());
    }

    @Test
    void tabSwitchKeepsTheChatWhenRestoreIsOff() {
        threeMessages();
        ConfigHandler.settings.restoreMessagesOnTabSwitch = false;
        // While the manager is open, the click does not reach the tab row.
        run("key 299");
        int[] box = tabBox("Private");
        run("click " + (box[0] + 5) + " " + (box[1] + 5), "esc", "chatscreen");
        assertEquals(0, ChatFilterClient.activeMailboxIndex);
        box = tabBox("Private");
        // A click at y 100 misses the row.
        run("click " + (box[0] + 5) + " 100");
        assertEquals(0, ChatFilterClient.activeMailboxIndex);

        run("click " + (box[0] + 5) + " " + (box[1] + 5));
        assertEquals(1, ChatFilterClient.activeMailboxIndex);
        assertEquals(0, mailbox("Private").unreadCount);
        // With restore off, Private becomes active but the chat keeps its messages.
        assertEquals(List.of("hello there"), chat());
    }

    @Test
    void rightDragMovesTheTabRowAndSavesOnRelease() throws Exception {
        run("chatscreen");
        int y = tabBox("All")[1] + 5;
        // Button 1 drags. The moves 30.5 and 0.5 add up to 31, so fractional parts are not
        // dropped.
        run("click 10 " + y + " 1", "drag 30.5 1", "drag 0.5 1");
        assertEquals(31, ConfigHandler.settings.tabXOffset);
        assertEquals(2 + 31, tabBox("All")[0]);
        run("drag 500 1");
        // The offset stops at 200.
        assertEquals(200, ConfigHandler.settings.tabXOffset);
        // The drag is saved only on release.
        run("release 1");
        assertTrue(Files.readString(config("chatfilter_v2.json")).contains("\"tabXOffset\": 200"));

        run("drag -50 1");
        // After release, dragging no longer moves the row.
        assertEquals(200, ConfigHandler.settings.tabXOffset);
    }

    @Test
    void f10OpensTheManagerAndClosesTheModsScreens() {
        run("key 299");
        assertEquals("FilterSettingsScreen", screen());
        // On the mod's screens, key 299 goes back one level: editor to manager, options to hub,
        // and manager to no screen.
        run("press Private", "key 299");
        assertEquals("FilterSettingsScreen", screen());
        run("press Settings", "press Global options", "key 299");
        assertEquals("SettingsHubScreen", screen());
        run("key 299", "key 299");
        assertEquals("none", screen());
        run("chatscreen", "key 299");
        // Key 299 leaves other screens as they are.
        assertEquals("class_408", screen());
    }
}
