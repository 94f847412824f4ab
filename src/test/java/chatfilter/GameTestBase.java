package chatfilter;

import chatfilter.client.ChatFilterClient;
import chatfilter.config.ConfigHandler;
import chatfilter.model.Mailbox;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import standin.StandInGame;

/**
 * Starts the stand-in game once a JVM (the mod keeps static state; Surefire forks one JVM a test
 * class) and gives each test a fresh config, empty histories and no screen.
 */
abstract class GameTestBase {
    /**
     * Shared by every test class in the JVM and never replaced, so each test must leave the game
     * reusable.
     */
    static StandInGame game;
    /** The config file as the start left it, before any test reloads it. */
    static String startConfig;

    @BeforeAll
    static void startGame() throws Exception {
        // Each test class runs its own @BeforeAll, so the null check makes the start happen once
        // per JVM.
        if (game == null) {
            // Clearing the config directory first means startConfig holds what the start itself
            // wrote, not files left by an earlier run.
            deleteConfig();
            game = new StandInGame();
            // Empty when the start wrote no file, so content checks on it fail instead of
            // throwing.
            startConfig = Files.exists(config("chatfilter_v2.json")) ? Files.readString(config("chatfilter_v2.json")) : "";
        }
    }

    @BeforeEach
    void freshState() throws IOException {
        // Resets the game and static state a previous test may have changed. The config is deleted
        // before load so every test begins from the defaults that load creates.
        game.client.method_1507(null);
        deleteConfig();
        ConfigHandler.load();
        ChatFilterClient.MAIN_MESSAGES.clear();
        ChatFilterClient.activeMailboxIndex = 0;
        game.client.field_1705.method_1743().method_1808(true);
        game.client.field_1705.actionBarMessage = null;
        game.client.field_1690.field_1842 = false;
    }

    static Path config(String name) {
        return FabricLoader.getInstance().getConfigDir().resolve(name);
    }

    static void deleteConfig() throws IOException {
        Path dir = FabricLoader.getInstance().getConfigDir();
        if (Files.exists(dir)) {
            try (Stream<Path> paths = Files.walk(dir)) {
                // Reverse order visits children before their parent, so each directory is already
                // empty when it is deleted. Failed deletes are not reported.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    /** Runs the commands; a press that finds no button, a missing field or a mistyped command fails the test. */
    static void run(String... commands) {
        for (String command : commands) {
            for (String line : game.run(command)) {
                assertFalse(line.startsWith("no button") || line.startsWith("no field") || line.startsWith("cannot read")
                        || line.startsWith("unknown command"), command + ": " + line);
            }
        }
    }

    static Mailbox mailbox(String name) {
        return ConfigHandler.mailboxes.stream().filter(m -> m.name.equals(name)).findFirst().orElseThrow();
    }

    static List<String> chat() {
        return game.client.field_1705.method_1743().visibleMessages().stream().map(class_2561::getString).toList();
    }

    static String screen() {
        class_437 screen = game.client.field_1755;
        return screen == null ? "none" : screen.getClass().getSimpleName();
    }

    /** The HUD's part of a frame: the tab row's fill and text lines. */
    static List<String> tabRow() {
        List<String> lines = new ArrayList<>();
        for (String line : game.render()) {
            // Only the leading run of fill and text lines counts. Any fill or text after the first
            // other line is not part of the row.
            if (!line.startsWith("fill") && !line.startsWith("text")) {
                break;
            }
            lines.add(line);
        }
        return lines;
    }

    /** Whether the current frame draws this text anywhere (labels, statuses, help). */
    static boolean rendered(String text) {
        // Requires the quoted text to end the line, so a longer label that only contains the text
        // does not count.
        return game.render().stream().anyMatch(line -> line.endsWith(" \"" + text + "\""));
    }

    /** The labels of the current screen's buttons, in order. */
    static List<String> buttons() {
        return game.client.field_1755.method_25396().stream().filter(w -> w instanceof class_4185)
                .map(w -> w.method_25369().getString()).toList();
    }

    /** Clicks the n-th button (1 = first) whose label is exactly the text. */
    static void press(String label, int nth) {
        List<class_339> matches = game.client.field_1755.method_25396().stream()
                .filter(w -> w instanceof class_4185 && w.method_25369().getString().equals(label)).toList();
        // nth is 1-based. A count past the matches throws IndexOutOfBoundsException instead of
        // clicking another button.
        game.click(matches.get(nth - 1).centerX(), matches.get(nth - 1).centerY(), 0);
    }

    /** The box {x1, y1, x2, y2} that the tab row drew for the tab whose label starts with the text. */
    static int[] tabBox(String label) {
        String fill = null;
        for (String line : tabRow()) {
            if (line.startsWith("fill")) {
                fill = line;
            } else if (line.contains("\"" + label)) {
                // For example, "fill 2,504..30,516 #90FFFFFF" gives {2, 504, 30, 516}.
                String[] corners = fill.split(" ")[1].split("\\.\\.");
                String[] from = corners[0].split(",");
                String[] to = corners[1].split(",");
                return new int[] {Integer.parseInt(from[0]), Integer.parseInt(from[1]), Integer.parseInt(to[0]), Integer.parseInt(to[1])};
            }
        }
        throw new AssertionError("no tab " + label);
    }
}
