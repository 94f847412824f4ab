/*
 * Walks the mailbox manager, the pages of the mailbox editor and the settings hub by clicking
 * buttons. It checks the button labels in order, the name of the current screen class, the live
 * ConfigHandler.mailboxes list and the saved file. With the default list, index 0 is Private and
 * index 1 is Server, which is the index the rule helpers are given.
 */
package chatfilter;

import static chatfilter.model.FilterRule.RuleType.CONTAINS;
import static chatfilter.model.FilterRule.RuleType.ORIGIN;
import static chatfilter.model.FilterRule.RuleType.REGEX;
import static chatfilter.model.FilterRule.RuleType.SENDER;
import static chatfilter.model.FilterRule.RuleType.STARTS_WITH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chatfilter.config.ConfigHandler;
import chatfilter.model.FilterRule;
import chatfilter.model.Mailbox;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class ScreensTest extends GameTestBase {

    private static List<String> names() {
        return ConfigHandler.mailboxes.stream().map(m -> m.name).toList();
    }

    private static List<FilterRule> rules(int mailbox) {
        return ConfigHandler.mailboxes.get(mailbox).rules;
    }

    private static List<FilterRule.RuleType> types(int mailbox) {
        return rules(mailbox).stream().map(FilterRule::type).toList();
    }

    @Test
    void managerEditsDeletesAddsAndSavesOnClose() throws Exception {
        run("key 299");
        // Each mailbox gives a label button showing its rule count, followed by its own Delete;
        // three fixed buttons close the list.
        assertEquals(List.of("Private (rules: 1)", "Delete", "Server (rules: 1)", "Delete", "Settings", "Add mailbox", "Close"), buttons());
        // Escape in the mailbox editor returns to the manager rather than closing every screen.
        run("press Private", "esc");
        assertEquals("FilterSettingsScreen", screen());

        // The first Delete belongs to Private; it removes the mailbox at once, with no
        // confirmation, and shows a status.
        press("Delete", 1);
        assertEquals(List.of("Server"), names());
        assertTrue(rendered("Mailbox deleted"));
        press("Delete", 1);
        // Deleting the last mailbox leaves a "New mailbox" in its place, so the list never ends up
        // empty.
        assertEquals(List.of("New mailbox"), names());

        run("press Add mailbox");
        assertEquals("MailboxEditorScreen", screen());
        // Add mailbox appends another "New mailbox" even though that name already exists, then
        // opens its editor.
        assertEquals(List.of("New mailbox", "New mailbox"), names());
        run("esc", "press Close");
        assertEquals("none", screen());
        // Splitting on the quoted name gives one more piece than the number of times it occurs,
        // e.g. two occurrences give three pieces. The file does not end with that text, so split's
        // dropping of trailing empty pieces does not change the count.
        assertEquals(2, Files.readString(config("chatfilter_v2.json")).split("\"New mailbox\"").length - 1);
    }

    @Test
    void managerPagesThroughManyMailboxes() {
        for (int i = 1; i <= 12; i++) {
            ConfigHandler.mailboxes.add(new Mailbox("Box " + i));
        }
        run("key 299");
        assertEquals("Private (rules: 1)", buttons().get(0));
        assertTrue(buttons().contains("Page down"));
        run("press Page down");
        // One Page down moves the first row from Private to Server, so paging steps one mailbox at
        // a time.
        assertEquals("Server (rules: 1)", buttons().get(0));
        run("press Page up");
        assertEquals("Private (rules: 1)", buttons().get(0));
    }

    @Test
    void editorRules() {
        // "+ Contains" appends a rule after Server's default ORIGIN rule, field 1 is its pattern,
        // and "Any case" turns its flag on.
        run("key 299", "press Server", "press + Contains", "type 1 restart", "press Any case");
        assertEquals(new FilterRule(CONTAINS, "restart", true), rules(1).get(1));
        press("Contains", 1);
        // Clicking the type button changes Contains to Starts with and keeps the pattern and the
        // flag.
        assertEquals(new FilterRule(STARTS_WITH, "restart", true), rules(1).get(1));

        // The first "v" moves the first rule below the new one.
        press("v", 1);
        assertEquals(List.of(STARTS_WITH, ORIGIN), types(1));
        press("Private", 1);
        // The Private choice sets the ORIGIN rule's pattern to PRIVATE and leaves its flag false.
        assertEquals(new FilterRule(ORIGIN, "PRIVATE", false), rules(1).get(1));
        // The second "^" belongs to the second row, where the ORIGIN rule now sits, so it moves
        // back to the top.
        press("^", 2);
        assertEquals(List.of(ORIGIN, STARTS_WITH), types(1));
        // The exact label "+" never matches the "+ Contains" style buttons. The first "+" copies
        // the first rule directly below it.
        press("+", 1);
        assertEquals(List.of(ORIGIN, ORIGIN, STARTS_WITH), types(1));
        assertTrue(rendered("Rule copied"));
        press("X", 1);
        assertEquals(List.of(ORIGIN, STARTS_WITH), types(1));
    }

    @Test
    void editorAddsEachTypeScrollsAndExplainsTheVisibleRules() {
        run("key 299", "press Server", "press + Starts with", "press + Sender", "press + Regex", "press + Origin", "press + Contains");
        // Each "+ type" button appends one rule of that type after the default ORIGIN rule.
        assertEquals(List.of(ORIGIN, STARTS_WITH, SENDER, REGEX, ORIGIN, CONTAINS), types(1));
        assertTrue(rendered("Regex: the regular expression is found"));

        run("press + Contains", "press + Contains", "press + Contains", "press + Contains", "press + Contains");
        // With eleven rules the view does not start at the first rule. Up shows the rule before
        // Starts with, which is the leading ORIGIN rule, in the same button slot, and Down moves
        // back.
        assertEquals("Starts with", buttons().get(3));
        run("press Up");
        assertEquals("Origin", buttons().get(3));
        run("press Down");
        assertEquals("Starts with", buttons().get(3));
    }

    @Test
    void editorColours() {
        run("key 299", "press Private", "press Colours", "press Custom colours");
        Mailbox mailbox = ConfigHandler.mailboxes.get(0);
        assertTrue(mailbox.useCustomColors);

        // A leading "#" is optional. Six digits get an alpha of FF, while eight digits are taken
        // as written, so #80FFFFFF gives 0x80FFFFFF.
        run("type 1 #102030", "type 2 #80FFFFFF", "press Save");
        assertEquals(0xFF102030, mailbox.tabBackgroundColor);
        assertEquals(0x80FFFFFF, mailbox.activeTabBackgroundColor);

        // "12345" has five digits, so the background is refused with a message while field 4 is
        // still saved.
        run("type 1 12345", "type 4 00FF00", "press Save");
        assertEquals(0xFF102030, mailbox.tabBackgroundColor);
        assertEquals(0xFF00FF00, mailbox.unreadTextColor);
        assertTrue(rendered("Background: use RRGGBB or AARRGGBB in hex"));

        run("type 3 #00FF00");
        // While typing, before Save, the preview already fills with the new text colour, but the
        // mailbox keeps 0xFFFFFFFF until it is saved.
        assertTrue(game.render().stream().anyMatch(line -> line.startsWith("fill") && line.endsWith(" #FF00FF00")));
        assertEquals(0xFFFFFFFF, mailbox.tabTextColor);
    }

    @Test
    void editorGeneralPage() throws Exception {
        // On the General page, field 1 is the name and each toggle is pressed once; Save writes
        // the file.
        run("key 299", "press Private", "press General", "type 1 Whispers", "press Unread badge", "press Notifications",
                "press Action bar notice", "press Chat notice", "press Save");
        Mailbox mailbox = ConfigHandler.mailboxes.get(0);
        assertEquals("Whispers", mailbox.name);
        assertFalse(mailbox.showUnreadBadge);
        assertTrue(mailbox.notificationsEnabled);
        assertFalse(mailbox.actionBarNotifications);
        assertTrue(mailbox.chatNotifications);
        assertTrue(Files.readString(config("chatfilter_v2.json")).contains("\"Whispers\""));

        game.type(1, "  ");
        run("press Back");
        assertEquals("FilterSettingsScreen", screen());
        // Back also saves, and a blank name becomes "New mailbox" here, unlike the "Tab" that a
        // blank name becomes on load.
        assertEquals("New mailbox", mailbox.name);
        assertTrue(Files.readString(config("chatfilter_v2.json")).contains("\"New mailbox\""));
    }

    @Test
    void settingsHubOpensOptionsAndProfiles() {
        // Back from each sub-screen returns to the hub, and Back from the hub returns to the
        // manager.
        run("key 299", "press Settings", "press Global options");
        assertEquals("ClientSettingsScreen", screen());
        run("press Back", "press Profiles");
        assertEquals("ProfileManagementScreen", screen());
        run("press Back");
        assertEquals("SettingsHubScreen", screen());
        run("press Back");
        assertEquals("FilterSettingsScreen", screen());
    }
}
