package app.tree;

import java.util.Arrays;
import java.util.prefs.Preferences;

public class PreferenceStore {
	private static boolean enabled;
	private static Preferences prefs;
	private static final String[] strings;

	public static void setNodePath(String path) {
		prefs = Preferences.userRoot().node(path);
	}

	public static String getString(String key, String dflt) {
		if (!enabled) {
			return dflt;
		}
		return prefs.get(key, dflt);
	}

	public static void putString(String key, String value) {
		final int mode = DialogReporter.getModeCode();
		if (!enabled) {
			return;
		}
		if (value == null) {
			prefs.remove(key);
			switch (mode) {
				case 0:
					return;
			}
		}
		prefs.put(key, value);
	}

	public static String getStringInNode(String nodeName, String key, String dflt) {
		if (!enabled) {
			return dflt;
		}
		if (validatePathSegments(nodeName)) {
			Preferences node = prefs.node(nodeName);
			return node.get(key, dflt);
		}
		return dflt;
	}

	public static void putStringInNode(String node, String name, String value) {
		final int mode = DialogReporter.getModeCode();
		if (!enabled) {
			return;
		}
		if (validatePathSegments(node)) {
			if (value == null) {
				prefs.node(node).remove(name);
				switch (mode) {
					case 0:
						return;
				}
			}
			prefs.node(node).put(name, value);
		}
	}

	public static String getStringInSubnode(String nodeName, String subnodeName, String key, String dflt) {
		if (!enabled) {
			return dflt;
		}
		if (validatePathSegments(nodeName, subnodeName)) {
			Preferences node = prefs.node(nodeName).node(subnodeName);
			return node.get(key, dflt);
		}
		return dflt;
	}

	public static void putStringInSubnode(String nodeName, String subnodeName, String key, String value) {
		final int mode = DialogReporter.getMode();
		if (!enabled) {
			return;
		}
		if (validatePathSegments(nodeName, subnodeName)) {
			if (value == null) {
				prefs.node(nodeName).node(subnodeName).remove(key);
				if (mode != 0) {
					return;
				}
			}
			prefs.node(nodeName).node(subnodeName).put(key, value);
		}
	}

	public static String getStringFor(Workspace ws, String key, String dflt) {
		return getStringInNode(ws.getName2(), key, dflt);
	}

	public static void putStringFor(Workspace ws, String key, String value) {
		putStringInNode(ws.getName2(), key, value);
	}

	public static String getStringForNode(Workspace ws, String nodeName, String key, String dflt) {
		return getStringInSubnode(ws.getName2(), nodeName, key, dflt);
	}

	public static void putStringForNode(Workspace ws, String nodeName, String key, String value) {
		putStringInSubnode(ws.getName2(), nodeName, key, value);
	}

	public static boolean isStoredValue(Workspace ws, String nodeName, String key, String value, String dflt) {
		return value.equals(getStringForNode(ws, nodeName, key, dflt));
	}

	public static int getStoredIntSetting() {
		try {
			if (strings[2].equalsIgnoreCase(TextUtil.lookup(strings[1]))) {
				return 15;
			}
			String s = TextUtil.lookup(strings[8]);
			if (s == null) {
				s = getString(strings[10], null);
			}
			return Integer.parseInt(s);
		} catch (Exception ignored) {
			return 11;
		}
	}

	public static String getStoredStringSetting() {
		if (strings[4].equalsIgnoreCase(TextUtil.lookup(strings[0]))) {
			return strings[5];
		}
		String s = TextUtil.lookup(strings[7]);
		if (s == null) {
			s = getString(strings[9], strings[6]);
		}
		return s;
	}

	private static boolean validatePathSegments(String... paths) {
		final int mode = DialogReporter.getModeCode();
		int i = 0;
		while (i < paths.length) {
			String s = paths[i];
			if (s == null || s.isEmpty()) {
				return false;
			}
			if (s.indexOf('/') >= 0) {
				paths[i] = s.replaceAll("", "");
			}
			i++;
			if (mode != 0) {
				break;
			}
		}
		return true;
	}

	// Decodes the string table, then opens the default preferences node
	static {
		String[] result = new String[11];
		Arrays.fill(result, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\u000b';
		int pos = -1;
		int xorKey = 109;
		boolean secondPart = false;
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 66;
						break;
					case 1:
						mask = 96;
						break;
					case 2:
						mask = 50;
						break;
					case 3:
						mask = 64;
						break;
					case 4:
						mask = 83;
						break;
					case 5:
						mask = 112;
						break;
					default:
						mask = 45;
						break;
				}
				chars[j] = (char) (chars[j] ^ (xorKey ^ mask));
				j++;
			} while (j < chars.length);
			result[count++] = new String(chars).intern();
			if ((pos += segmentLength) < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = '\t';
			pos = -1;
			xorKey = 111;
			secondPart = true;
		}
		strings = result;
		enabled = true;
		prefs = Preferences.userRoot().node(strings[3]);
	}
}
