/*
 * Persists the mailboxes and client settings as pretty-printed JSON in the Fabric config
 * directory, and manages named profile files and single export files beside it. All live state
 * sits in the static config; mailboxes and settings are aliases of its two fields that sanitize
 * re-points. Each path that replaces config or its mailbox list (load, importMailboxes,
 * loadProfile) runs sanitize before returning. Methods driven by user actions return status key
 * strings instead of throwing, and log I/O and parse failures.
 */
package chatfilter.config;

import chatfilter.Chatfilter;
import chatfilter.model.FilterRule;
import chatfilter.model.Mailbox;
import chatfilter.model.MessageOrigin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

public final class ConfigHandler {
	private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("chatfilter_v2.json");
	/**
	 * Receives a copy of the main file when it cannot be parsed, so the defaults that load then
	 * writes do not erase the user's data.
	 */
	private static final Path UNREADABLE_CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("chatfilter_v2.unreadable.json");
	/**
	 * One shared file for mailbox export and import; each export overwrites it.
	 */
	private static final Path EXPORT_PATH = FabricLoader.getInstance().getConfigDir().resolve("chatfilter_mailboxes_export.json");
	/**
	 * Holds one file per saved profile, named by sanitizeProfileName plus ".json".
	 */
	private static final Path PROFILE_DIR = FabricLoader.getInstance().getConfigDir().resolve("chatfilter_profiles");
	/**
	 * One shared file that exportProfile overwrites and importProfile reads.
	 */
	private static final Path PROFILE_EXPORT_PATH = FabricLoader.getInstance().getConfigDir().resolve("chatfilter_profile_export.json");
	/**
	 * Built through a TypeToken because generic erasure would otherwise leave Gson without the
	 * Mailbox element type.
	 */
	private static final Type MAILBOX_LIST_TYPE = new TypeToken<List<Mailbox>>() {
	}.getType();
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Device names that Windows refuses as file names in any letter case; sanitizeProfileName
	 * compares the upper-cased name against them.
	 */
	private static final List<String> WINDOWS_RESERVED_NAMES = List.of("CON", "PRN", "AUX", "NUL", "COM1",
			"COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9", "LPT1", "LPT2", "LPT3", "LPT4", "LPT5",
			"LPT6", "LPT7", "LPT8", "LPT9");

	/**
	 * The single live configuration, which load, loadProfile and sanitize may replace.
	 */
	public static ChatFilterConfig config = new ChatFilterConfig();

	/**
	 * Aliases of config's fields, refreshed at the end of sanitize; they go stale if config or its
	 * lists are reassigned without a following sanitize.
	 */
	public static List<Mailbox> mailboxes = config.mailboxes;
	public static ClientSettings settings = config.settings;

	private ConfigHandler() {
	}

	/**
	 * Starts from defaults, then fills them from the main file if it exists. A top-level JSON
	 * array is read as the mailbox list alone, so settings keep their defaults; an object replaces
	 * the whole config; any other JSON leaves the defaults.
	 */
	public static void load() {
		config = new ChatFilterConfig();
		try {
			if (Files.exists(CONFIG_PATH)) {
				JsonElement root = JsonParser.parseString(Files.readString(CONFIG_PATH));
				if (root.isJsonArray()) {
					List<Mailbox> loadedMailboxes = GSON.fromJson(root, MAILBOX_LIST_TYPE);
					config.mailboxes = loadedMailboxes != null ? loadedMailboxes : new ArrayList<>();
				} else if (root.isJsonObject()) {
					ChatFilterConfig loadedConfig = GSON.fromJson(root, ChatFilterConfig.class);
					config = loadedConfig != null ? loadedConfig : new ChatFilterConfig();
				}
			}
		} catch (IOException exception) {
			// A read failure only logs, leaving the defaults in place.
			Chatfilter.LOGGER.error("Failed to read chatfilter config from {}", CONFIG_PATH, exception);
		} catch (Exception exception) {
			// Parse errors from Gson are runtime exceptions and land here; the file is copied
			// aside before defaults are saved over it below.
			Chatfilter.LOGGER.error("Failed to parse chatfilter config from {}, keeping it as {}", CONFIG_PATH, UNREADABLE_CONFIG_PATH, exception);
			try {
				Files.copy(CONFIG_PATH, UNREADABLE_CONFIG_PATH, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException copyException) {
				Chatfilter.LOGGER.error("Failed to keep unreadable chatfilter config as {}", UNREADABLE_CONFIG_PATH, copyException);
			}
		}

		// Runs even after a failure so that the aliases and nulls are fixed. An empty mailbox
		// list, whether from a missing file, a failed parse or an empty saved list, gets the two
		// default mailboxes and is written straight back.
		sanitize();
		if (config.mailboxes.isEmpty()) {
			config.mailboxes = createDefaultMailboxes();
			save();
		}
	}

	/**
	 * Sanitizes first so the file never holds null lists or out-of-range settings; it creates the
	 * config directory if needed, overwrites the file, and logs on failure instead of throwing.
	 */
	public static void save() {
		sanitize();
		try {
			Files.createDirectories(CONFIG_PATH.getParent());
			Files.writeString(CONFIG_PATH, GSON.toJson(config));
		} catch (IOException exception) {
			Chatfilter.LOGGER.error("Failed to save chatfilter config to {}", CONFIG_PATH, exception);
		}
	}

	/**
	 * Writes only the mailbox list, including each mailbox's history, to the shared export file,
	 * replacing any earlier export.
	 */
	public static String exportMailboxes() {
		sanitize();
		try {
			Files.createDirectories(EXPORT_PATH.getParent());
			Files.writeString(EXPORT_PATH, GSON.toJson(config.mailboxes, MAILBOX_LIST_TYPE));
			return "chatfilter.status.export_saved";
		} catch (IOException exception) {
			Chatfilter.LOGGER.error("Failed to export chatfilter mailboxes to {}", EXPORT_PATH, exception);
			return "chatfilter.status.export_failed";
		}
	}

	/**
	 * Replaces only the mailbox list, so settings stay as they are. A missing file, a JSON null or
	 * an empty list returns a status key and leaves the current config untouched, and the import
	 * is then saved to the main file.
	 */
	public static String importMailboxes() {
		try {
			if (!Files.exists(EXPORT_PATH)) {
				return "chatfilter.status.import_missing";
			}

			List<Mailbox> imported = GSON.fromJson(Files.readString(EXPORT_PATH), MAILBOX_LIST_TYPE);
			if (imported == null || imported.isEmpty()) {
				return "chatfilter.status.import_empty";
			}

			config.mailboxes = imported;
			sanitize();
			save();
			return "chatfilter.status.import_success";
		} catch (IOException exception) {
			Chatfilter.LOGGER.error("Failed to import chatfilter mailboxes from {}", EXPORT_PATH, exception);
			return "chatfilter.status.import_failed";
		} catch (Exception exception) {
			Chatfilter.LOGGER.error("Failed to parse chatfilter mailbox export from {}", EXPORT_PATH, exception);
			return "chatfilter.status.import_invalid";
		}
	}

	/**
	 * Returns null for an index outside the list. A valid index inserts the copy right after the
	 * original, so copying index 1 of three mailboxes puts it at 2 and shifts the old 2 to 3.
	 * Nothing is saved here, so the caller must call save to persist the copy.
	 */
	public static Mailbox duplicateMailbox(int index) {
		sanitize();
		if (index < 0 || index >= config.mailboxes.size()) {
			return null;
		}

		// The JSON round trip gives a deep copy, so the copy's rule and history lists are not
		// shared with the original.
		Mailbox copy = GSON.fromJson(GSON.toJson(config.mailboxes.get(index)), Mailbox.class);
		if (copy == null) {
			return null;
		}

		copy.name = config.mailboxes.get(index).displayName() + " Kopie";
		// The copy starts with no history, no timestamps and no unread messages.
		copy.history = new ArrayList<>();
		copy.historyTicks = new ArrayList<>();
		copy.unreadCount = 0;
		config.mailboxes.add(index + 1, copy);
		sanitize();
		return copy;
	}

	/**
	 * Writes the whole current config, histories included, under the sanitized name and overwrites
	 * any profile of that name.
	 */
	public static String saveProfile(String profileName) {
		sanitize();
		String safeName = sanitizeProfileName(profileName);
		if (safeName.isBlank()) {
			return "chatfilter.status.profile_name_invalid";
		}
		try {
			Files.createDirectories(PROFILE_DIR);
			Path profilePath = profilePathForName(safeName);
			Files.writeString(profilePath, GSON.toJson(config));
			return "chatfilter.status.profile_saved";
		} catch (IOException exception) {
			Chatfilter.LOGGER.error("Failed to save profile {}", safeName, exception);
			return "chatfilter.status.profile_save_failed";
		}
	}

	/**
	 * Returns profile names without the ".json" suffix, sorted case-insensitively, so "work.json"
	 * and "Alpha.json" give Alpha, work. A missing directory or an I/O error yields an empty list.
	 */
	public static List<String> listProfiles() {
		try {
			if (!Files.exists(PROFILE_DIR)) {
				return List.of();
			}
			try (Stream<Path> stream = Files.list(PROFILE_DIR)) {
				return stream.filter(path -> Files.isRegularFile(path)
						&& path.getFileName().toString().endsWith(".json")).map(path -> path.getFileName().toString())
						.map(name -> name.substring(0, name.length() - 5))
						.sorted(Comparator.comparing(String::toLowerCase)).toList();
			}
		} catch (IOException exception) {
			Chatfilter.LOGGER.error("Failed to list profiles from {}", PROFILE_DIR, exception);
			return List.of();
		}
	}

	/**
	 * Replaces the whole live config with the profile and saves it as the main file; the active
	 * config changes only when parsing succeeds.
	 */
	public static String loadProfile(String profileName) {
		String safeName = sanitizeProfileName(profileName);
		if (safeName.isBlank()) {
			return "chatfilter.status.profile_name_invalid";
		}
		Path profilePath = profilePathForName(safeName);
		if (!Files.exists(profilePath)) {
			return "chatfilter.status.profile_missing";
		}
		try {
			ChatFilterConfig loaded = GSON.fromJson(Files.readString(profilePath), ChatFilterConfig.class);
			if (loaded == null) {
				return "chatfilter.status.profile_invalid";
			}
			config = loaded;
			sanitize();
			save();
			return "chatfilter.status.profile_loaded";
		} catch (IOException exception) {
			Chatfilter.LOGGER.error("Failed to load profile {}", safeName, exception);
			return "chatfilter.status.profile_load_failed";
		} catch (Exception exception) {
			Chatfilter.LOGGER.error("Failed to parse profile {}", safeName, exception);
			return "chatfilter.status.profile_invalid";
		}
	}

	/**
	 * Deletes the profile file for the sanitized name and reports a missing profile as its own
	 * status.
	 */
	public static String deleteProfile(String profileName) {
		String safeName = sanitizeProfileName(profileName);
		if (safeName.isBlank()) {
			return "chatfilter.status.profile_name_invalid";
		}
		Path profilePath = profilePathForName(safeName);
		try {
			if (!Files.exists(profilePath)) {
				return "chatfilter.status.profile_missing";
			}
			Files.delete(profilePath);
			return "chatfilter.status.profile_deleted";
		} catch (IOException exception) {
			Chatfilter.LOGGER.error("Failed to delete profile {}", safeName, exception);
			return "chatfilter.status.profile_delete_failed";
		}
	}

	/**
	 * Copies the profile's raw text unparsed to the shared export file, replacing any earlier
	 * export.
	 */
	public static String exportProfile(String profileName) {
		String safeName = sanitizeProfileName(profileName);
		if (safeName.isBlank()) {
			return "chatfilter.status.profile_name_invalid";
		}
		Path profilePath = profilePathForName(safeName);
		if (!Files.exists(profilePath)) {
			return "chatfilter.status.profile_missing";
		}
		try {
			Files.createDirectories(PROFILE_EXPORT_PATH.getParent());
			Files.writeString(PROFILE_EXPORT_PATH, Files.readString(profilePath));
			return "chatfilter.status.profile_exported";
		} catch (IOException exception) {
			Chatfilter.LOGGER.error("Failed to export profile {}", safeName, exception);
			return "chatfilter.status.profile_export_failed";
		}
	}

	/**
	 * Parses the export file before writing, so text that fails to parse is never stored as a
	 * profile, then re-serialises it under the given name and overwrites any profile of that name.
	 * The live config is not changed.
	 */
	public static String importProfile(String profileName) {
		String safeName = sanitizeProfileName(profileName);
		if (safeName.isBlank()) {
			return "chatfilter.status.profile_name_invalid";
		}
		if (!Files.exists(PROFILE_EXPORT_PATH)) {
			return "chatfilter.status.profile_import_missing";
		}
		try {
			ChatFilterConfig imported = GSON.fromJson(Files.readString(PROFILE_EXPORT_PATH), ChatFilterConfig.class);
			if (imported == null) {
				return "chatfilter.status.profile_invalid";
			}
			Files.createDirectories(PROFILE_DIR);
			Path profilePath = profilePathForName(safeName);
			Files.writeString(profilePath, GSON.toJson(imported));
			return "chatfilter.status.profile_imported";
		} catch (IOException exception) {
			Chatfilter.LOGGER.error("Failed to import profile {}", safeName, exception);
			return "chatfilter.status.profile_import_failed";
		} catch (Exception exception) {
			Chatfilter.LOGGER.error("Failed to parse exported profile for {}", safeName, exception);
			return "chatfilter.status.profile_invalid";
		}
	}

	/**
	 * Expects a name already passed through sanitizeProfileName, so the result stays a direct
	 * child of PROFILE_DIR.
	 */
	private static Path profilePathForName(String safeName) {
		return PROFILE_DIR.resolve(safeName + ".json");
	}

	// Turns a user-entered name into a safe file name; returns "" if nothing usable remains.
	private static String sanitizeProfileName(String profileName) {
		if (profileName == null) {
			return "";
		}
		String trimmed = profileName.trim();
		if (trimmed.isBlank()) {
			return "";
		}
		// Keeps letters, digits, dot, underscore, space and hyphen; anything else, such as a
		// slash, becomes an underscore.
		String safe = trimmed.replaceAll("[^\\p{L}\\p{N}._ -]", "_");
		// Strips leading and trailing dots and spaces, so " my/notes. " becomes "my_notes".
		safe = safe.replaceAll("^[. ]+|[. ]+$", "");
		if (safe.isBlank()) {
			return "";
		}
		// Appends an underscore to a reserved device name, so "con" becomes "con_".
		if (WINDOWS_RESERVED_NAMES.contains(safe.toUpperCase())) {
			return safe + "_";
		}
		return safe;
	}

	/**
	 * Repairs the live config in place so that no later code meets a null config, null lists or
	 * null settings, then re-points the static aliases.
	 */
	private static void sanitize() {
		if (config == null) {
			config = new ChatFilterConfig();
		}
		if (config.mailboxes == null) {
			config.mailboxes = new ArrayList<>();
		}
		if (config.settings == null) {
			config.settings = new ClientSettings();
		}
		config.settings.sanitize();

		// Removes null mailboxes through the iterator so the list can shrink safely during the
		// loop.
		Iterator<Mailbox> iterator = config.mailboxes.iterator();
		while (iterator.hasNext()) {
			Mailbox mailbox = iterator.next();
			if (mailbox == null) {
				iterator.remove();
				continue;
			}
			if (mailbox.name == null || mailbox.name.isBlank()) {
				mailbox.name = "Tab";
			}
			if (mailbox.rules == null) {
				mailbox.rules = new ArrayList<>();
			}
			if (mailbox.history == null) {
				mailbox.history = new ArrayList<>();
			}
			if (mailbox.historyTicks == null) {
				mailbox.historyTicks = new ArrayList<>();
			}
			// Drops timestamps from the front until there are no more than history entries, so 5
			// timestamps for 3 messages lose the first two.
			while (mailbox.historyTicks.size() > mailbox.history.size()) {
				mailbox.historyTicks.remove(0);
			}
			// A color of exactly 0 is treated as unset and replaced with the default shown, so a
			// fully transparent black cannot be stored.
			mailbox.tabBackgroundColor = sanitizeColor(mailbox.tabBackgroundColor, 0x90000000);
			mailbox.activeTabBackgroundColor = sanitizeColor(mailbox.activeTabBackgroundColor, 0x90FFFFFF);
			mailbox.tabTextColor = sanitizeColor(mailbox.tabTextColor, 0xFFFFFFFF);
			mailbox.unreadTextColor = sanitizeColor(mailbox.unreadTextColor, 0xFFFF5555);
			// Replaces rules in place so that rule indexes stay stable: a null rule becomes an
			// empty CONTAINS rule, and an ORIGIN rule with a blank pattern becomes a PLAYER origin
			// rule.
			for (int i = 0; i < mailbox.rules.size(); i++) {
				FilterRule rule = mailbox.rules.get(i);
				if (rule == null) {
					mailbox.rules.set(i, new FilterRule(FilterRule.RuleType.CONTAINS, "", false));
				} else if (rule.type() == FilterRule.RuleType.ORIGIN && rule.pattern().isBlank()) {
					mailbox.rules.set(i, new FilterRule(FilterRule.RuleType.ORIGIN, MessageOrigin.PLAYER.name(), false));
				}
			}
		}

		// Needed after load, importMailboxes and loadProfile replace config or its list; otherwise
		// the aliases would still point at the old objects.
		mailboxes = config.mailboxes;
		settings = config.settings;
	}

	/**
	 * Builds the two mailboxes that load installs when the list is empty: one matching PRIVATE
	 * origin and one matching SERVER origin.
	 */
	private static List<Mailbox> createDefaultMailboxes() {
		List<Mailbox> defaults = new ArrayList<>();
		Mailbox privateMailbox = new Mailbox("Private");
		privateMailbox.rules.add(new FilterRule(FilterRule.RuleType.ORIGIN, MessageOrigin.PRIVATE.name(), false));
		defaults.add(privateMailbox);

		Mailbox serverMailbox = new Mailbox("Server");
		serverMailbox.rules.add(new FilterRule(FilterRule.RuleType.ORIGIN, MessageOrigin.SERVER.name(), false));
		defaults.add(serverMailbox);
		return defaults;
	}

	private static int sanitizeColor(int color, int fallback) {
		return color == 0 ? fallback : color;
	}
}
