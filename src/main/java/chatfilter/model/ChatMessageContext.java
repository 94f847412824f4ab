package chatfilter.model;

public record ChatMessageContext(String message, String sender, MessageOrigin origin) {
}
