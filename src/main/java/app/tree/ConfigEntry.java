/*
 * Holds the settings for one origin: an enabled flag, a persistent flag, a blocked flag and a map
 * from tag to exception flag. Either constructor first calls load, which sets enabled from
 * loadFlag and fills three exception entries from values stored under origin-based keys. The flags
 * constructor then overrides enabled and persistent from a two-character string, which has the
 * same shape as the one flagsString produces. Every exception lookup goes through report, so each
 * read is logged along with its origin and tag.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

class ConfigEntry {
	
	boolean enabled;
	boolean persistent;
	boolean blocked;
	
	/**
	 * Maps a tag to its exception flag. A missing key reads as false in isExcepted, but load
	 * stores explicit false values, and equals tells an explicit false apart from an absent key.
	 */
	final Map<String, Boolean> exceptions;
	
	/**
	 * Prefix for every stored-value key and for the warning checks. It is not compared in equals
	 * or hashCode.
	 */
	private final String origin;

	/**
	 * Defaults constructor: enabled is set to true here but load then overwrites it with
	 * loadFlag's result, while persistent stays true and blocked stays false.
	 */
	private ConfigEntry(Workspace workspace, String origin) {
		exceptions = new HashMap<>();
		this.origin = origin;
		enabled = true;
		persistent = true;
		blocked = false;
		load(workspace);
	}
	
	/**
	 * Flags constructor: load runs first, so the enabled value it loads is replaced by position 0
	 * of flags, and persistent comes from position 1. For example an entry that is enabled and not
	 * persistent gives "tf" from flagsString. blocked keeps Java's default of false.
	 */
	ConfigEntry(Workspace workspace, String origin, String flags) {
		exceptions = new HashMap<>();
		this.origin = origin;
		load(workspace);
		enabled = ConfigStore.affirmativeAt(flags, 0);
		persistent = ConfigStore.affirmativeAt(flags, 1);
		logOriginWarnings(origin);
	}
	
	private void load(Workspace workspace) {
		setEnabled(loadFlag(workspace, origin));
		exceptions.put(strings[1], hasStoredValue(strings[21]));
		exceptions.put(strings[2], hasStoredValue(strings[13]));
		exceptions.put(strings[33], hasStoredValue(strings[10]));
	}
	
	/**
	 * Uses the value parsed from the name-plus-suffix key if a lookup finds that key, and
	 * otherwise asks ConfigStore. An exception on either path returns true, so a failed load
	 * leaves the entry enabled.
	 */
	private boolean loadFlag(Workspace workspace, String name) {
		try {
			String combined = name + strings[31];
			if (TextUtil.lookup(combined) != null)
				return TextUtil.parseFlag(combined);
			return ConfigStore.notDisabled(workspace.getTreeHolder(), name);
		} catch (Exception ignored) {
			return true;
		}
	}

	/**
	 * Lookup on two levels: a key built from the origin and this tag is tried first, then a key
	 * for the whole origin. A tag found under neither is false. Each hit is logged with a label
	 * naming the level that supplied it.
	 */
	private boolean hasStoredValue(String name) {
		String combined = origin + strings[16] + name;
		if (TextUtil.lookup(combined) != null) {
			return report(strings[12], name, TextUtil.parseFlag(combined));
		}
		combined = origin + strings[0];
		if (TextUtil.lookup(combined) != null) {
			return report(strings[14], name, TextUtil.parseFlag(combined));
		}
		return false;
	}

	/**
	 * Logs the lookup and passes the value through unchanged, so callers can return the call
	 * directly.
	 */
	private boolean report(String type, String name, boolean value) {
		DebugLog.logf(strings[42], type, origin, name, value);
		return value;
	}

	/**
	 * Runs only at the end of the flags constructor, once the exception map is filled. It logs
	 * warnings based on origin prefixes and exception state and changes no fields.
	 */
	private void logOriginWarnings(String origin) {
		if (origin.startsWith(strings[29]) && isExcepted(strings[21])) DebugLog.logPair(strings[39], strings[3]);
		if (origin.startsWith(strings[35]) && isExcepted(strings[10])) DebugLog.logPair(strings[39], strings[28]);
		if (origin.startsWith(strings[45]) && isExcepted(strings[21])) DebugLog.logPair(strings[39], strings[25]);
		if (origin.startsWith(strings[45]) && isExcepted(strings[10])) DebugLog.logPair(strings[39], strings[11]);
		if (origin.startsWith(strings[5]) && !isExcepted(strings[21])) DebugLog.logPair(strings[39], strings[38]);
		if (origin.startsWith(strings[18]) && isExcepted(strings[13])) DebugLog.logPair(strings[39], strings[15]);
		if (origin.startsWith(strings[18]) && isExcepted(strings[10])) DebugLog.logPair(strings[39], strings[41]);
		if (origin.startsWith(strings[6]) && isExcepted(strings[21])) DebugLog.logPair(strings[39], strings[9]);
		if (origin.startsWith(strings[43]) && !isExcepted(strings[13])) DebugLog.logPair(strings[39], strings[34]);
		if (origin.startsWith(strings[43]) && isExcepted(strings[10])) DebugLog.logPair(strings[39], strings[19]);
	}

	public String flagsString() {
		String flags = "";
		flags += enabled ? 't' : 'f';
		flags += persistent ? 't' : 'f';
		return flags;
	}
	
	@Override
	public String toString() {
		String src = Node.getCurrentPath();
		for (String line : Registry.getKeys()) {
			DebugLog.logPair(strings[4], line);
			if (src != null) break;
		}
		// Five formatted parts make up the result: enabled, persistent, and the exception state of
		// three tags, two of which come from Registry constants.
		String message = "";
		message += String.format(strings[44], enabled);
		message += String.format(strings[8], persistent);
		message += String.format(strings[40], isExcepted(Registry.SECONDARY.getName()));
		message += String.format(strings[37], isExcepted(strings[13]));
		message += String.format(strings[24], isExcepted(Registry.PRIMARY.getName()));
		return message;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isPersistent() {
		return persistent;
	}
	
	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	/**
	 * The marker argument is ignored; it only selects the defaults constructor.
	 */
	ConfigEntry(Workspace workspace, String origin, Marker7 marker) {
		this(workspace, origin);
	}

	/**
	 * Static route to the private isExcepted for code in the package; each call is logged like any
	 * other lookup.
	 */
	static boolean checkExcepted(ConfigEntry entry, String inputTag) {
		return entry.isExcepted(inputTag);
	}

	private boolean isExcepted(String inputTag) {
		Boolean value = exceptions.get(inputTag);
		return report(strings[26], inputTag, value != null && value);
	}
	
	/**
	 * Passing false removes the key instead of storing false. isExcepted reads both the same way,
	 * but equals and hashCode do not. The origin-prefix checks that follow only log.
	 */
	public void setException(String inputTag, boolean value) {
		String src = Node.getCurrentPath();
		if (value) {
			exceptions.put(inputTag, true);
			if (src != null) exceptions.remove(inputTag);
		} else {
			exceptions.remove(inputTag);
		}
		if (origin.startsWith(strings[22]) && isExcepted(strings[21])) DebugLog.logPair(strings[7], strings[23]);
		if (origin.startsWith(strings[17]) && isExcepted(strings[10])) DebugLog.logPair(strings[32], strings[36]);
		if (origin.startsWith(strings[20]) && isExcepted(strings[21])) DebugLog.logPair(strings[39], strings[27]);
		if (origin.startsWith(strings[45]) && isExcepted(strings[10])) DebugLog.logPair(strings[39], strings[30]);
	}

	/**
	 * Returns -2 for a blocked entry and 0 otherwise; no other value is produced.
	 */
	public int getStatus() {
		if (blocked) {
			return -2;
		}
		return 0;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		ConfigEntry that = (ConfigEntry) obj;
		return enabled == that.enabled
			&& persistent == that.persistent
			&& blocked == that.blocked
			&& Objects.equals(exceptions, that.exceptions);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(enabled, persistent, blocked, exceptions);
	}
	
	// Lookup strings used by this class, interned on class load.
	private static final String[] strings;
	static {
		String[] table = {
			/*  0 */ "",
			/*  1 */ "",
			/*  2 */ "",
			/*  3 */ "",
			/*  4 */ "",
			/*  5 */ "",
			/*  6 */ "",
			/*  7 */ "",
			/*  8 */ "",
			/*  9 */ "",
			/* 10 */ "",
			/* 11 */ "",
			/* 12 */ "",
			/* 13 */ "",
			/* 14 */ "",
			/* 15 */ "",
			/* 16 */ "",
			/* 17 */ "",
			/* 18 */ "",
			/* 19 */ "",
			/* 20 */ "",
			/* 21 */ "",
			/* 22 */ "",
			/* 23 */ "",
			/* 24 */ "",
			/* 25 */ "",
			/* 26 */ "",
			/* 27 */ "",
			/* 28 */ "",
			/* 29 */ "",
			/* 30 */ "",
			/* 31 */ "",
			/* 32 */ "",
			/* 33 */ "",
			/* 34 */ "",
			/* 35 */ "",
			/* 36 */ "",
			/* 37 */ "",
			/* 38 */ "",
			/* 39 */ "",
			/* 40 */ "",
			/* 41 */ "",
			/* 42 */ "",
			/* 43 */ "",
			/* 44 */ "",
			/* 45 */ "",
		};
		strings = table;
		// Replaces each table entry with its interned instance.
		for (int i = 0; i < strings.length; i++) strings[i] = strings[i].intern();
	}

}
