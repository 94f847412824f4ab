/*
 * Drives the settings hub's global-options and profile screens with game commands: "key 299" opens
 * the manager, "press X" clicks the button labelled X, and "type n text" fills the n-th text field
 * of the current page, counting from 1. Results are read from ConfigHandler.settings, the profile
 * files and the status lines drawn in the current frame.
 */
package chatfilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chatfilter.config.ClientSettings;
import chatfilter.config.ConfigHandler;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class OptionsAndProfilesTest extends GameTestBase {

    @Test
    void optionsTogglesCyclesAndDefaults() throws Exception {
        // Every toggle here is pressed once and every cycling option stepped once. The typed 500
        // is never followed by Save values.
        run("key 299", "press Settings", "press Global options", "type 1 500",
                "press Tabs with chat closed", "press Hide empty", "press Filter chat", "press Restore messages",
                "press Notifications", "press Unread counter", "press Only for inactive", "press Action bar notices", "press Chat notices",
                "press Appearance", "press Colour theme", "press Tab alignment", "press Tab position");
        ClientSettings s = ConfigHandler.settings;
        // Each toggle ends as its default flipped once; Restore defaults below confirms that
        // showTabsWhenChatClosed and notifyInActionBar start true.
        assertEquals(List.of(false, true, false, false, false, false, false, true), List.of(s.showTabsWhenChatClosed,
                s.hideEmptyMailboxes, s.filterChatWhenMailboxActive, s.restoreMessagesOnTabSwitch, s.showUnreadCounter,
                s.notificationsOnlyForInactiveMailboxes, s.notifyInActionBar, s.notifyInChat));
        assertEquals(List.of(-1875218779, 1, 1), List.of(s.activeTabBackgroundColor, s.tabAlignment, s.tabVerticalPosition));
        // No Save was pressed, yet the file already holds the new position, so each toggle or
        // cycle press writes the config right away.
        assertTrue(Files.readString(config("chatfilter_v2.json")).contains("\"tabVerticalPosition\": 1"));

        // Three more theme presses, four in all, show the Light label. Alignment steps from 1 to
        // 2, and position wraps from 1 back to 0, so position has two values.
        run("press Colour theme", "press Colour theme", "press Colour theme", "press Tab alignment", "press Tab position");
        assertTrue(rendered("Colour theme: Light"));
        assertEquals(List.of(2, 0), List.of(s.tabAlignment, s.tabVerticalPosition));
        run("press Colour theme", "press Tab alignment");
        // A fifth theme press yields 0x90FFFFFF, and alignment wraps from 2 to 0, so it cycles
        // through 0, 1 and 2.
        assertEquals(List.of(0x90FFFFFF, 0), List.of(ConfigHandler.settings.activeTabBackgroundColor, ConfigHandler.settings.tabAlignment));

        run("press Restore defaults");
        assertTrue(ConfigHandler.settings.showTabsWhenChatClosed && ConfigHandler.settings.notifyInActionBar);
        assertTrue(rendered("Defaults restored"));
        run("press Back");
        // The unsaved 500 typed at the start is not in effect; after Restore defaults and Back the
        // value is the default 200.
        assertEquals(200, ConfigHandler.settings.maxGlobalMessages);
    }

    @Test
    void optionsNumberFieldsAreCheckedAndSaved() throws Exception {
        run("key 299", "press Settings", "press Global options", "type 1 500", "type 2 50", "press Save values");
        assertEquals(List.of(500, 50), List.of(ConfigHandler.settings.maxGlobalMessages, ConfigHandler.settings.maxMailboxMessages));
        assertTrue(rendered("Values saved"));

        // The command ends in a space, so the field holds only blank text, which gets its own
        // message apart from the whole-number check.
        run("type 1  ", "press Save values");
        assertTrue(rendered("Main chat history must not be empty"));
        run("type 1 abc", "press Save values");
        assertTrue(rendered("Main chat history must be a whole number"));
        assertEquals(500, ConfigHandler.settings.maxGlobalMessages);
        // Fields are checked one by one: 600 is valid and saved, while 19 is below the mailbox
        // minimum of 20, so that field keeps 50.
        run("type 1 600", "type 2 19", "press Save values");
        assertTrue(rendered("Mailbox history must be between 20 and 500"));
        assertEquals(List.of(600, 50), List.of(ConfigHandler.settings.maxGlobalMessages, ConfigHandler.settings.maxMailboxMessages));

        // After Appearance, field numbers start again at 1: height, padding, spacing, X offset,
        // and the Y offsets with chat open and with chat closed. A negative X offset like -20 is
        // accepted.
        run("type 2 20", "press Appearance", "type 1 14", "type 2 4", "type 3 7", "type 4 -20", "type 5 40", "type 6 30", "press Save values");
        ClientSettings s = ConfigHandler.settings;
        assertEquals(List.of(14, 4, 7, -20, 40, 30), List.of(s.tabHeight, s.tabPadding, s.tabSpacing, s.tabXOffset,
                s.tabYOffsetChatOpen, s.tabYOffsetChatClosed));
        run("type 1 19", "type 6 15", "press Save values");
        assertTrue(rendered("Y offset, chat closed must be between 16 and 50"));
        // The failed save takes neither the typed height 19 nor the offset 15, so both keep their
        // earlier values.
        assertEquals(List.of(14, 30), List.of(s.tabHeight, s.tabYOffsetChatClosed));

        // With valid values, Back writes them without Save values: the file then holds height 11
        // next to the 600 saved earlier.
        run("type 1 11", "type 6 16", "press Back");
        assertEquals("SettingsHubScreen", screen());
        String saved = Files.readString(config("chatfilter_v2.json"));
        assertTrue(saved.contains("\"tabHeight\": 11") && saved.contains("\"maxGlobalMessages\": 600"));
    }

    @Test
    void profilesCreateLoadExportImportSelectAndDelete() {
        // Create writes the current mailboxes to chatfilter_profiles/Work.json and shows the new
        // profile selected, with its label framed as "> Work <".
        run("key 299", "press Settings", "press Profiles", "type 1 Work", "press Create");
        assertTrue(Files.exists(config("chatfilter_profiles/Work.json")));
        assertTrue(rendered("Profile saved"));
        assertTrue(buttons().contains("> Work <"));
        // A frame line for text has the form `text x,y ... "label"`, so its second space-separated
        // token is the x,y point where the status is drawn.
        String[] at = game.render().stream().filter(line -> line.endsWith("\"Profile saved\"")).findFirst().orElseThrow()
                .split(" ")[1].split(",");
        int x = Integer.parseInt(at[0]), y = Integer.parseInt(at[1]);
        // Neither that point nor the point 8 pixels lower may fall inside any widget, so the
        // status is not drawn under a button or field.
        assertTrue(game.client.field_1755.method_25396().stream().noneMatch(w -> w.method_25405(x, y) || w.method_25405(x, y + 8)),
                "status under a widget");

        ConfigHandler.mailboxes.remove(0);
        // Load brings back the mailbox removed just before from Work.json.
        run("press Load");
        assertEquals(2, ConfigHandler.mailboxes.size());
        assertTrue(rendered("Profile loaded"));

        run("press Export", "type 1 Home");
        ConfigHandler.mailboxes.remove(0);
        // With "Home" typed as the name, Import creates Home.json from what Export wrote and loads
        // it, so the removed mailbox returns.
        run("press Import");
        assertTrue(Files.exists(config("chatfilter_profiles/Home.json")));
        assertEquals(2, ConfigHandler.mailboxes.size());
        // The listed profiles come back sorted by name.
        assertEquals(List.of("Home", "Work"), ConfigHandler.listProfiles());

        // Seven more profiles make the list longer than one page: with Home selected, Z6 has no
        // button until Page down.
        for (int i = 1; i <= 7; i++) {
            ConfigHandler.saveProfile("Z" + i);
        }
        run("press Home");
        assertTrue(buttons().contains("> Home <") && !buttons().contains("Z6"));
        run("press Page down", "press Z6");
        // Selecting Z6 clears the Home selection, and Delete profile then removes only Z6.
        assertTrue(buttons().contains("> Z6 <") && !buttons().contains("> Home <"));
        run("press Delete profile");
        assertTrue(rendered("Profile deleted"));
        assertEquals(List.of("Home", "Work", "Z1", "Z2", "Z3", "Z4", "Z5", "Z7"), ConfigHandler.listProfiles());
    }

    @Test
    void profileNamesAndMissingFiles() {
        run("key 299", "press Settings", "press Profiles");
        game.type(1, "  ");
        run("press Create");
        // A name of spaces only is refused, and no file is written.
        assertTrue(rendered("Enter a usable profile name"));
        run("type 1 Nobody", "press Load");
        assertTrue(rendered("No profile with that name"));
        run("press Import");
        assertTrue(rendered("No exported profile to import"));
        // Load and Import of a name that has no file give their own statuses, and neither creates
        // Nobody.json.
        assertFalse(Files.exists(config("chatfilter_profiles/Nobody.json")));

        assertEquals("chatfilter.status.profile_saved", ConfigHandler.saveProfile(" a/b:c "));
        assertEquals("chatfilter.status.profile_saved", ConfigHandler.saveProfile("con"));
        assertEquals("chatfilter.status.profile_saved", ConfigHandler.saveProfile(". dotted ."));
        assertEquals("chatfilter.status.profile_name_invalid", ConfigHandler.saveProfile(" .. "));
        // Names are trimmed, and "/" and ":" become "_". "con", a reserved device name on Windows,
        // gets a trailing "_". Leading and trailing dots are dropped, so " .. " leaves nothing
        // usable.
        assertEquals(List.of("a_b_c", "con_", "dotted"), ConfigHandler.listProfiles());
        // Exporting a profile with no file returns profile_missing rather than writing anything.
        assertEquals("chatfilter.status.profile_missing", ConfigHandler.exportProfile("Nobody"));
    }
}
