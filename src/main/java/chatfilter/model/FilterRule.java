package chatfilter.model;

import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public record FilterRule(RuleType type, String pattern, boolean caseSensitive) {

    public enum RuleType {
        CONTAINS,
        STARTS_WITH,
        REGEX,
        SENDER,
        ORIGIN
    }

    public FilterRule {
        type = type == null ? RuleType.CONTAINS : type;
        pattern = pattern == null ? "" : pattern;
    }

    public boolean matches(ChatMessageContext context) {
        if (context == null) {
            return false;
        }
        return switch (type) {
            case CONTAINS -> matchesContains(context.message());
            case STARTS_WITH -> matchesStartsWith(context.message());
            case REGEX -> matchesRegex(context.message());
            case SENDER -> matchesSender(context.sender());
            case ORIGIN -> context.origin() == MessageOrigin.fromConfigValue(pattern);
        };
    }

    public String displayPattern() {
        return type == RuleType.ORIGIN ? MessageOrigin.fromConfigValue(pattern).label() : pattern;
    }

    public String displayType() {
        return switch (type) {
            case CONTAINS -> "rule_type.contains";
            case STARTS_WITH -> "rule_type.starts_with";
            case REGEX -> "rule_type.regex";
            case SENDER -> "rule_type.sender";
            case ORIGIN -> "rule_type.origin";
        };
    }

    public boolean supportsCaseSensitivity() {
        return type != RuleType.ORIGIN;
    }

    public String placeholder() {
        return switch (type) {
            case CONTAINS -> "chatfilter.placeholder.contains";
            case STARTS_WITH -> "chatfilter.placeholder.starts_with";
            case REGEX -> "chatfilter.placeholder.regex";
            case SENDER -> "chatfilter.placeholder.sender";
            case ORIGIN -> "chatfilter.placeholder.origin";
        };
    }

    public String helpText() {
        return switch (type) {
            case CONTAINS -> "chatfilter.help.contains";
            case STARTS_WITH -> "chatfilter.help.starts_with";
            case REGEX -> "chatfilter.help.regex";
            case SENDER -> "chatfilter.help.sender";
            case ORIGIN -> "chatfilter.help.origin";
        };
    }

    public FilterRule withType(RuleType newType) {
        String nextPattern = newType == RuleType.ORIGIN ? MessageOrigin.PLAYER.name() : pattern;
        return new FilterRule(newType, nextPattern, caseSensitive);
    }

    public FilterRule withPattern(String newPattern) {
        return new FilterRule(type, newPattern, caseSensitive);
    }

    public FilterRule withCaseSensitive(boolean newCaseSensitive) {
        return new FilterRule(type, pattern, newCaseSensitive);
    }

    private boolean matchesContains(String target) {
        return target != null && !pattern.isBlank() && normalize(target).contains(normalize(pattern));
    }

    private boolean matchesStartsWith(String target) {
        return target != null && !pattern.isBlank() && normalize(target).startsWith(normalize(pattern));
    }

    private boolean matchesSender(String sender) {
        if (sender == null || pattern.isBlank()) {
            return false;
        }
        return caseSensitive ? sender.equals(pattern) : sender.equalsIgnoreCase(pattern);
    }

    private String normalize(String value) {
        return caseSensitive ? value : value.toLowerCase(Locale.ROOT);
    }

    private boolean matchesRegex(String target) {
        if (target == null || pattern.isBlank()) {
            return false;
        }
        try {
            int flags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
            return Pattern.compile(pattern, flags).matcher(target).find();
        } catch (PatternSyntaxException ignored) {
            return false;
        }
    }
}
