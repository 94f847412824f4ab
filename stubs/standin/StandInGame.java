package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_746;

/**
 * Stand-in for the Minecraft 1.21.9 client with Fabric Loader: loads the mod from its fabric.mod.json
 * and drives it from typed commands, one a line (see the README).
 */
public class StandInGame {
    public final class_310 client = new class_310();
    private double mouseX;
    private double mouseY;

    public StandInGame() throws Exception {
        JsonObject mod = JsonParser.parseString(resource("fabric.mod.json")).getAsJsonObject();
        Map<String, String> language = new Gson().fromJson(
                resource("assets/" + mod.get("id").getAsString() + "/lang/en_us.json"),
                new TypeToken<Map<String, String>>() {
                }.getType());
        class_2561.LANGUAGE.putAll(language);
        // A world and a player exist before any entrypoint runs, where in the game both are null
        // during initialisation and until a world is joined.
        this.client.field_1687 = new Object();
        this.client.field_1724 = new class_746();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // Both the main and client arrays must be present, and each entry must be a plain class
        // name; Fabric Loader also accepts a missing array, objects naming an adapter, and
        // Class::member references, none of which this code can read.
        for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(entry)).onInitialize();
        }
        for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(entry)).onInitializeClient();
        }
    }

    public static void main(String[] args) throws Exception {
        StandInGame game = new StandInGame();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.strip().equals("quit"); line = in.readLine()) {
            if (!line.isBlank()) {
                System.out.println("> " + line.strip());
                game.run(line.strip()).forEach(System.out::println);
            }
        }
    }

    /**
     * Runs one typed command and returns what it shows. A command with a missing or non-numeric word, or a
     * field the screen does not have, answers one line; a fault in the mod's own code still ends the game.
     */
    public List<String> run(String command) {
        String[] words = command.split(" ");
        try {
            switch (words[0]) {
                case "chat" -> {
                    return List.of(chat(word(words, 1), tail(command, 2)) ? "shown in chat" : "not shown");
                }
                case "game" -> game(tail(command, 1));
                case "key" -> key(integer(words, 1));
                case "chatscreen" -> this.client.method_1507(new class_408(""));
                case "click" -> click(number(words, 1), number(words, 2), button(words, 3));
                case "drag" -> drag(number(words, 1), button(words, 2));
                case "release" -> release(button(words, 1));
                case "press" -> {
                    if (!press(tail(command, 1))) {
                        return List.of("no button \"" + tail(command, 1) + "\"");
                    }
                }
                case "type" -> {
                    if (!type(integer(words, 1), tail(command, 2))) {
                        return List.of("no field " + words[1]);
                    }
                }
                case "esc" -> esc();
                case "render" -> {
                    return render();
                }
                default -> {
                    return List.of("unknown command: " + words[0]);
                }
            }
        } catch (UnreadableCommand e) {
            return List.of("cannot read: " + command);
        }
        class_437 screen = this.client.field_1755;
        return List.of("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
    }

    /** A player's chat message arrives; returns whether it entered the chat HUD. */
    public boolean chat(String sender, String text) {
        class_2561 message = class_2561.method_43470(text);
        for (ClientReceiveMessageEvents.AllowChat listener : ClientReceiveMessageEvents.ALLOW_CHAT.listeners()) {
            if (!listener.allowReceiveChatMessage(message, null, new GameProfile(sender), null, Instant.now())) {
                return false;
            }
        }
        // The text enters chat bare, where the game first applies the chat type's decoration, such
        // as the sender's name in angle brackets.
        this.client.field_1705.method_1743().method_1812(message);
        return true;
    }

    /** A server or system message arrives. */
    public void game(String text) {
        this.client.field_1724.method_7353(class_2561.method_43470(text), false);
    }

    /**
     * A key press: with no screen open it reaches the bindings with that code; with a screen open it goes
     * to that screen's afterKeyPress listeners instead, as in the game. Then one client tick.
     */
    public void key(int code) {
        class_437 screen = this.client.field_1755;
        if (screen == null) {
            class_304.press(code);
        } else {
            // The screen's own key handling is skipped, so code 256 does not close a screen here
            // as Escape does in the game; only the afterKeyPress listeners run.
            for (ScreenKeyboardEvents.AfterKeyPress listener : ScreenKeyboardEvents.afterKeyPress(screen).listeners()) {
                listener.afterKeyPress(screen, new class_11908(code));
            }
        }
        // Time advances only here, with one end tick per key command, where the game ticks twenty
        // times a second whatever the input.
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
            listener.onEndTick(this.client);
        }
        this.client.field_1705.ticks++;
    }

    public void click(double x, double y, int button) {
        class_437 screen = this.client.field_1755;
        if (screen == null) {
            return;
        }
        this.mouseX = x;
        this.mouseY = y;
        class_11909 click = new class_11909(x, y, button);
        boolean consumed = screen.method_25402(click);
        for (ScreenMouseEvents.AfterMouseClick listener : ScreenMouseEvents.afterMouseClick(screen).listeners()) {
            consumed = listener.afterMouseClick(screen, click, consumed) || consumed;
        }
    }

    public void drag(double deltaX, int button) {
        class_437 screen = this.client.field_1755;
        if (screen == null) {
            return;
        }
        this.mouseX += deltaX;
        class_11909 click = new class_11909(this.mouseX, this.mouseY, button);
        boolean consumed = false;
        for (ScreenMouseEvents.AfterMouseDrag listener : ScreenMouseEvents.afterMouseDrag(screen).listeners()) {
            // The vertical delta is always 0 and mouseY never changes while dragging, where the
            // game passes the pointer's real movement on both axes.
            consumed = listener.afterMouseDrag(screen, click, deltaX, 0.0, consumed) || consumed;
        }
    }

    public void release(int button) {
        class_437 screen = this.client.field_1755;
        if (screen == null) {
            return;
        }
        class_11909 click = new class_11909(this.mouseX, this.mouseY, button);
        boolean consumed = false;
        for (ScreenMouseEvents.AfterMouseRelease listener : ScreenMouseEvents.afterMouseRelease(screen).listeners()) {
            consumed = listener.afterMouseRelease(screen, click, consumed) || consumed;
        }
    }

    /** Clicks the centre of the first button whose label contains the text. */
    public boolean press(String label) {
        class_437 screen = this.client.field_1755;
        for (class_339 widget : screen == null ? List.<class_339>of() : screen.method_25396()) {
            if (widget instanceof class_4185 && widget.method_25369().getString().contains(label)) {
                click(widget.centerX(), widget.centerY(), 0);
                return true;
            }
        }
        return false;
    }

    /**
     * The n-th text field of the screen (1 = first) is focused and its text becomes the given one, as typed;
     * false when there is no screen or no such field.
     */
    public boolean type(int n, String text) {
        class_437 screen = this.client.field_1755;
        List<class_339> fields = screen == null ? List.of() : screen.method_25396().stream().filter(w -> w instanceof class_342).toList();
        if (n < 1 || n > fields.size()) {
            return false;
        }
        class_342 field = (class_342) fields.get(n - 1);
        screen.method_25395(field);
        field.method_1852(text);
        return true;
    }

    public void esc() {
        if (this.client.field_1755 != null) {
            this.client.field_1755.method_25419();
        }
    }

    /**
     * One frame: the HUD callback (run while the HUD is hidden too, as in the game), the chat lines and
     * action bar unless the HUD is hidden, then the current screen.
     */
    public List<String> render() {
        class_332 context = new class_332();
        for (HudRenderCallback listener : HudRenderCallback.EVENT.listeners()) {
            // The tick counter argument is null here, where the game always passes one.
            listener.onHudRender(context, null);
        }
        if (!this.client.field_1690.field_1842) {
            class_329 hud = this.client.field_1705;
            hud.method_1743().visibleMessages().forEach(line -> context.lines.add("chat \"" + line.getString() + "\""));
            if (hud.actionBarMessage != null) {
                context.lines.add("actionbar \"" + hud.actionBarMessage.getString() + "\"");
            }
        }
        class_437 screen = this.client.field_1755;
        if (screen != null) {
            context.lines.add("screen " + screen.getClass().getSimpleName() + " \"" + screen.method_25440().getString() + "\"");
            screen.method_25394(context, (int) this.mouseX, (int) this.mouseY, 0.0F);
        }
        return new ArrayList<>(context.lines);
    }

    private static String tail(String command, int words) {
        String[] parts = command.split(" ", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    private static int button(String[] words, int index) {
        return words.length > index ? integer(words, index) : 0;
    }

    private static String word(String[] words, int index) {
        if (words.length <= index) {
            throw new UnreadableCommand();
        }
        return words[index];
    }

    private static int integer(String[] words, int index) {
        try {
            return Integer.parseInt(word(words, index));
        } catch (NumberFormatException e) {
            throw new UnreadableCommand();
        }
    }

    private static double number(String[] words, int index) {
        try {
            return Double.parseDouble(word(words, index));
        } catch (NumberFormatException e) {
            throw new UnreadableCommand();
        }
    }

    /** A typed command with a missing or non-numeric word. */
    private static class UnreadableCommand extends RuntimeException {
    }

    private static Object create(JsonElement entry) throws Exception {
        return Class.forName(entry.getAsString()).getConstructor().newInstance();
    }

    private static String resource(String name) throws Exception {
        try (InputStream in = StandInGame.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("missing on the class path: " + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
