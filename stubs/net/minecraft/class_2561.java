package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's Text: a literal string or a translation key with arguments, resolved
 * against the language the host loaded; an unknown key stays the key.
 */
public final class class_2561 {
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String key;
    private final String literal;
    private final Object[] args;

    private class_2561(String key, String literal, Object[] args) {
        this.key = key;
        this.literal = literal;
        this.args = args;
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(key, null, new Object[0]);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(key, null, args);
    }

    public static class_2561 method_43470(String literal) {
        return new class_2561(null, literal, new Object[0]);
    }

    public static class_2561 method_43473() {
        return method_43470("");
    }

    public String getString() {
        if (this.key == null) {
            return this.literal;
        }
        String template = LANGUAGE.getOrDefault(this.key, this.key);
        Object[] resolved = new Object[this.args.length];
        for (int i = 0; i < this.args.length; i++) {
            resolved[i] = this.args[i] instanceof class_2561 text ? text.getString() : String.valueOf(this.args[i]);
        }
        // With no arguments the template is returned as it stands, so a %% stays two characters,
        // where the game's translation prints a single %.
        return resolved.length == 0 ? template : String.format(template, resolved);
    }
}
