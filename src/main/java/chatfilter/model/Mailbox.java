package chatfilter.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

public class Mailbox {
    public String name;
    public List<FilterRule> rules = new ArrayList<>();
    public boolean useCustomColors = false;
    public int tabBackgroundColor = 0x90000000;
    public int activeTabBackgroundColor = 0x90FFFFFF;
    public int tabTextColor = 0xFFFFFFFF;
    public int unreadTextColor = 0xFFFF5555;
    public boolean notificationsEnabled = false;
    public boolean actionBarNotifications = true;
    public boolean chatNotifications = false;
    public boolean showUnreadBadge = true;

    // Die History bleibt temporär
    public transient List<class_2561> history = new ArrayList<>();
    public transient List<Integer> historyTicks = new ArrayList<>();
    public transient int unreadCount = 0;

    public Mailbox(String name) { this.name = name; }

    // For Gson, so that the field defaults above apply to what a file leaves out.
    public Mailbox() {}

    public boolean shouldFilter(ChatMessageContext context) {
        if (rules == null || rules.isEmpty()) {
            return false;
        }
        return rules.stream().anyMatch(rule -> rule.matches(context));
    }

    public String displayName() {
        return name == null || name.isBlank() ? "Tab" : name;
    }

    public int effectiveTabBackgroundColor(int fallbackColor) {
        return useCustomColors ? tabBackgroundColor : fallbackColor;
    }

    public int effectiveActiveTabBackgroundColor(int fallbackColor) {
        return useCustomColors ? activeTabBackgroundColor : fallbackColor;
    }

    public int effectiveTabTextColor(int fallbackColor) {
        return useCustomColors ? tabTextColor : fallbackColor;
    }

    public int effectiveUnreadTextColor(int fallbackColor) {
        return useCustomColors ? unreadTextColor : fallbackColor;
    }
}
