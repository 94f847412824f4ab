/*
 * Root object serialised to JSON, holding the mailbox list and the client settings together.
 */
package chatfilter.config;

import chatfilter.model.Mailbox;

import java.util.ArrayList;
import java.util.List;

public class ChatFilterConfig {
	public List<Mailbox> mailboxes = new ArrayList<>();
	public ClientSettings settings = new ClientSettings();
}
