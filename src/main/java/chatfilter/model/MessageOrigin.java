package chatfilter.model;

import java.util.Locale;
import java.util.regex.Pattern;

public enum MessageOrigin {
    PLAYER("Spieler"),
    PRIVATE("Privat"),
    SERVER("Server");

    private static final Pattern PRIVAT_WORD = Pattern.compile("\\bprivat\\b");

    private final String label;

    MessageOrigin(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public static MessageOrigin detect(String message, String sender) {
        String normalizedMessage = message == null ? "" : message.toLowerCase(Locale.ROOT);
        String normalizedSender = sender == null ? "" : sender.trim();

        if (isPrivateMessage(normalizedMessage)) {
            return PRIVATE;
        }
        if (isServerMessage(normalizedMessage, normalizedSender)) {
            return SERVER;
        }
        return PLAYER;
    }

    public static MessageOrigin fromConfigValue(String value) {
        if (value == null || value.isBlank()) {
            return PLAYER;
        }
        for (MessageOrigin origin : values()) {
            if (origin.name().equalsIgnoreCase(value)) {
                return origin;
            }
        }
        return PLAYER;
    }

    private static boolean isPrivateMessage(String normalizedMessage) {
        return normalizedMessage.contains("-> mir")
                || normalizedMessage.contains("-> me")
                || normalizedMessage.contains(" whispers ")
                || normalizedMessage.contains(" whispered ")
                || normalizedMessage.contains("flüstert")
                || PRIVAT_WORD.matcher(normalizedMessage).find();
    }

    private static boolean isServerMessage(String normalizedMessage, String normalizedSender) {
        return normalizedSender.isBlank()
                || "system".equalsIgnoreCase(normalizedSender)
                || "server".equalsIgnoreCase(normalizedSender)
                || normalizedMessage.startsWith("[server]")
                || normalizedMessage.startsWith("server:")
                || normalizedMessage.startsWith("[system]")
                || normalizedMessage.startsWith("system:");
    }
}
