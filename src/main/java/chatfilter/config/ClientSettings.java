/*
 * Holds the display and behaviour options for the chat tabs. The field initialisers act as
 * defaults for a fresh or partly filled settings object. sanitize pulls the numeric options back
 * into fixed ranges after they are read from JSON or edited.
 */
package chatfilter.config;

public class ClientSettings {
	/**
	 * Allowed values of tabAlignment, from left to right; sanitize relies on them forming the
	 * consecutive range 0 to 2.
	 */
	public static final int TAB_ALIGN_LEFT = 0;
	public static final int TAB_ALIGN_CENTER = 1;
	public static final int TAB_ALIGN_RIGHT = 2;
	/**
	 * Allowed values of tabVerticalPosition, which sanitize keeps in the range 0 to 1.
	 */
	public static final int TAB_POSITION_BOTTOM = 0;
	public static final int TAB_POSITION_TOP = 1;

	public boolean showTabsWhenChatClosed = true;
	public boolean showUnreadCounter = true;
	public boolean hideEmptyMailboxes = false;
	public boolean filterChatWhenMailboxActive = true;
	public boolean restoreMessagesOnTabSwitch = true;
	public boolean notificationsOnlyForInactiveMailboxes = true;
	public boolean notifyInActionBar = true;
	public boolean notifyInChat = false;
	public int maxGlobalMessages = 200;
	public int maxMailboxMessages = 100;
	public int tabBackgroundColor = 0x90000000;
	public int activeTabBackgroundColor = 0x90FFFFFF;
	public int tabTextColor = 0xFFFFFFFF;
	public int unreadTextColor = 0xFFFF5555;
	public int tabHeight = 12;
	public int tabPadding = 5;
	public int tabSpacing = 5;
	public int tabXOffset = 0;
	public int tabYOffsetChatOpen = 28;
	public int tabYOffsetChatClosed = 24;
	public int tabAlignment = TAB_ALIGN_LEFT;
	public int tabVerticalPosition = TAB_POSITION_BOTTOM;
	public int screenBackgroundColor = 0xC0101010;

	/**
	 * Clamps each bounded option into its range in place, so a tabHeight of 25 becomes 18 and a
	 * tabAlignment of 5 becomes TAB_ALIGN_RIGHT; booleans and colors are left unchanged.
	 */
	public void sanitize() {
		this.maxGlobalMessages = clamp(this.maxGlobalMessages, 50, 1000);
		this.maxMailboxMessages = clamp(this.maxMailboxMessages, 20, 500);
		this.tabHeight = clamp(this.tabHeight, 10, 18);
		this.tabPadding = clamp(this.tabPadding, 3, 12);
		this.tabSpacing = clamp(this.tabSpacing, 0, 12);
		this.tabXOffset = clamp(this.tabXOffset, -200, 200);
		this.tabYOffsetChatOpen = clamp(this.tabYOffsetChatOpen, 20, 60);
		this.tabYOffsetChatClosed = clamp(this.tabYOffsetChatClosed, 16, 50);
		this.tabAlignment = clamp(this.tabAlignment, TAB_ALIGN_LEFT, TAB_ALIGN_RIGHT);
		this.tabVerticalPosition = clamp(this.tabVerticalPosition, TAB_POSITION_BOTTOM, TAB_POSITION_TOP);
	}

	private int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
