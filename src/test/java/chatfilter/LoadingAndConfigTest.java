/*
 * Checks, through the static ConfigHandler state, how the mailbox config is first written, saved
 * and reloaded, how broken or older files are repaired or replaced, how out-of-range settings are
 * clamped, and how mailboxes are exported, imported and duplicated. Each test starts with the
 * config folder deleted and reloaded, so the defaults Private and Server exist. Tests that need a
 * particular file write JSON into chatfilter_v2.json and then call ConfigHandler.load()
 * themselves.
 */
package chatfilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chatfilter.config.ConfigHandler;
import chatfilter.model.FilterRule;
import chatfilter.model.Mailbox;
import chatfilter.model.MessageOrigin;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class LoadingAndConfigTest extends GameTestBase {

    @Test
    void startCreatesDefaultConfigAndRegistersF10() throws Exception {
        // startConfig was read once, after the config folder was deleted and the game first built,
        // so it holds the file the mod wrote on its own first start.
        assertTrue(startConfig.contains("\"Private\"") && startConfig.contains("\"PRIVATE\"") && startConfig.contains("\"SERVER\""));
        assertEquals(List.of("Private", "Server"), ConfigHandler.mailboxes.stream().map(m -> m.name).toList());
        // The assertion compares against a newly built rule, so it passes only if FilterRule
        // equality goes by type, pattern and flag.
        assertEquals(new FilterRule(FilterRule.RuleType.ORIGIN, "SERVER", false), mailbox("Server").rules.get(0));

        // 299 is GLFW's key code for F10; with no screen open, the press is expected to open the
        // mailbox manager.
        run("key 299");
        assertEquals("FilterSettingsScreen", screen());
    }

    @Test
    void saveAndLoadKeepMailboxesAndSettings() {
        // The added rule and the new spacing are both wiped in memory after save(), so only a
        // reload from disk can bring them back.
        mailbox("Server").rules.add(new FilterRule(FilterRule.RuleType.REGEX, "^\\[Server\\]", true));
        ConfigHandler.settings.tabSpacing = 9;
        ConfigHandler.save();
        ConfigHandler.mailboxes.clear();
        ConfigHandler.settings.tabSpacing = 1;

        ConfigHandler.load();

        // Two rules means the default ORIGIN rule plus the REGEX rule, kept in file order.
        assertEquals(2, mailbox("Server").rules.size());
        assertEquals(new FilterRule(FilterRule.RuleType.REGEX, "^\\[Server\\]", true), mailbox("Server").rules.get(1));
        assertEquals(9, ConfigHandler.settings.tabSpacing);
    }

    @Test
    void olderListFormIsReadAndRepaired() throws Exception {
        // A bare JSON array of mailboxes, without the {"mailboxes": ..., "settings": ...} wrapper,
        // holding a blank name, a null rule, an ORIGIN rule with an empty pattern and a zero
        // background colour.
        Files.writeString(config("chatfilter_v2.json"), "[{\"name\": \" \", \"rules\": [null, {\"type\": \"ORIGIN\", \"pattern\": \"\"}],"
                + " \"tabBackgroundColor\": 0}]");

        ConfigHandler.load();

        Mailbox loaded = ConfigHandler.mailboxes.get(0);
        assertEquals(1, ConfigHandler.mailboxes.size());
        // The blank name is read as "Tab".
        assertEquals("Tab", loaded.name);
        // The null entry is kept in place as an empty CONTAINS rule rather than dropped, so the
        // ORIGIN rule stays at index 1.
        assertEquals(new FilterRule(FilterRule.RuleType.CONTAINS, "", false), loaded.rules.get(0));
        assertEquals(new FilterRule(FilterRule.RuleType.ORIGIN, MessageOrigin.PLAYER.name(), false), loaded.rules.get(1));
        // A zero background colour is not kept; the loaded mailbox carries 0x90000000 instead.
        assertEquals(0x90000000, loaded.tabBackgroundColor);
        // Flags missing from the file come out true, and missing history lists come out empty
        // rather than null.
        assertTrue(loaded.showUnreadBadge && loaded.actionBarNotifications);
        assertTrue(loaded.history.isEmpty() && loaded.historyTicks.isEmpty());
        // The list form has no settings, so they take their defaults; 200 is the same main-history
        // value that Restore defaults sets in the options screen.
        assertEquals(200, ConfigHandler.settings.maxGlobalMessages);
    }

    @Test
    void unreadableOrEmptyConfigFallsBackToDefaults() throws Exception {
        Files.writeString(config("chatfilter_v2.json"), "{ not json");
        ConfigHandler.load();
        assertEquals(List.of("Private", "Server"), ConfigHandler.mailboxes.stream().map(m -> m.name).toList());
        // Unparsable text gives the two defaults, and the bad text is copied unchanged to
        // chatfilter_v2.unreadable.json.
        assertEquals("{ not json", Files.readString(config("chatfilter_v2.unreadable.json")));

        // Well-formed JSON with an empty mailbox list is also replaced by the two defaults.
        Files.writeString(config("chatfilter_v2.json"), "{\"mailboxes\": []}");
        ConfigHandler.load();
        assertEquals(2, ConfigHandler.mailboxes.size());
    }

    @Test
    void settingsOutOfRangeAreClampedOnLoad() throws Exception {
        Files.writeString(config("chatfilter_v2.json"), "{\"mailboxes\": [{\"name\": \"A\"}], \"settings\": {"
                + "\"maxGlobalMessages\": 5, \"maxMailboxMessages\": 9999, \"tabHeight\": 2, \"tabPadding\": 40,"
                + " \"tabSpacing\": -3, \"tabXOffset\": 900, \"tabYOffsetChatOpen\": 0, \"tabYOffsetChatClosed\": 99,"
                + " \"tabAlignment\": 7, \"tabVerticalPosition\": -1}}");

        ConfigHandler.load();

        var s = ConfigHandler.settings;
        // Each value goes to its nearest bound: 5→50, 9999→500, tabHeight 2→10, tabPadding 40→12,
        // tabSpacing -3→0, tabXOffset 900→200, chat-open Y offset 0→20, chat-closed Y offset
        // 99→50, alignment 7→2, vertical position -1→0.
        assertEquals(List.of(50, 500, 10, 12, 0, 200, 20, 50, 2, 0), List.of(s.maxGlobalMessages, s.maxMailboxMessages,
                s.tabHeight, s.tabPadding, s.tabSpacing, s.tabXOffset, s.tabYOffsetChatOpen, s.tabYOffsetChatClosed,
                s.tabAlignment, s.tabVerticalPosition));
    }

    @Test
    void exportImportAndDuplicateMailboxes() throws Exception {
        // Before any export exists, import reports the missing file. Both calls return translation
        // keys, not display text.
        assertEquals("chatfilter.status.import_missing", ConfigHandler.importMailboxes());
        assertEquals("chatfilter.status.export_saved", ConfigHandler.exportMailboxes());
        assertTrue(Files.exists(config("chatfilter_mailboxes_export.json")));

        ConfigHandler.mailboxes.clear();
        ConfigHandler.mailboxes.add(new Mailbox("Other"));
        // Import replaces the whole list, so "Other" is gone rather than kept. The imported list
        // is also written to chatfilter_v2.json at once.
        assertEquals("chatfilter.status.import_success", ConfigHandler.importMailboxes());
        assertEquals(List.of("Private", "Server"), ConfigHandler.mailboxes.stream().map(m -> m.name).toList());
        assertTrue(Files.readString(config("chatfilter_v2.json")).contains("\"Private\""));

        Mailbox copy = ConfigHandler.duplicateMailbox(0);
        // The copy is inserted straight after its source with " Kopie" added to the name, and it
        // has equal rules.
        assertEquals(List.of("Private", "Private Kopie", "Server"), ConfigHandler.mailboxes.stream().map(m -> m.name).toList());
        assertEquals(mailbox("Private").rules, copy.rules);
        // Index 3 is one past the three mailboxes, so the result is null rather than an exception.
        assertNull(ConfigHandler.duplicateMailbox(3));

        Files.writeString(config("chatfilter_mailboxes_export.json"), "[]");
        assertEquals("chatfilter.status.import_empty", ConfigHandler.importMailboxes());
        Files.writeString(config("chatfilter_mailboxes_export.json"), "{\"broken\"");
        assertEquals("chatfilter.status.import_invalid", ConfigHandler.importMailboxes());
        // Neither the empty nor the broken import touched the three mailboxes in memory.
        assertEquals(3, ConfigHandler.mailboxes.size());
    }
}
