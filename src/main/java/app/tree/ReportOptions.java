/*
 * Reads boolean report display options from an attribute node. It prefers a child found by tag and
 * falls back to the given attributes themselves. Each getter passes its own fallback value for an
 * absent attribute. Hidden and frozen read false whenever the workspace's preferences editor is
 * empty, and printable reads false unless the display is standard.
 */
package app.tree;

import java.util.Arrays;

public class ReportOptions {
	private final Workspace context;
	private Node2 prefs;

	/**
	 * When no child carries the tag, prefs becomes attrs itself, so the getters read from attrs
	 * directly.
	 */
	public ReportOptions(Workspace context, Attributes attrs) {
		this.context = context;
		this.prefs = attrs.findFirstByTag(strings[0]);

		if (this.prefs == null)
			this.prefs = attrs;
	}

	public boolean isAutoFit() {
		return prefs.getBooleanAttr(strings[3], false);
	}

	public boolean isBold() {
		return prefs.getBooleanAttr(strings[5], true);
	}

	public boolean isItalic() {
		return prefs.getBooleanAttr(strings[4], true);
	}

	public boolean isHidden() {
		// The editor check comes first, so an empty editor yields false without reading the
		// attribute.
		return context.getPreferencesEditor().isEmpty()
			? false
			: prefs.getBooleanAttr(strings[2], false);
	}

	public boolean isLocked() {
		return prefs.getBooleanAttr(strings[6], true);
	}

	public boolean isPrintable() {
		// Only on a standard display is the stored attribute consulted; anywhere else the answer
		// is false.
		return !Display.isStandard()
			? false
			: prefs.getBooleanAttr(strings[7], true);
	}

	public boolean isWrapped() {
		return prefs.getBooleanAttr(strings[1], false);
	}

	public boolean isFrozen() {
		return context.getPreferencesEditor().isEmpty()
			? false
			: prefs.getBooleanAttr(strings[8], false);
	}

	private static final String[] strings;
	// Decodes the string table from two parts: length-prefixed chunks, each XORed with the part's key.
	static {
		// Nine entries: index 0 is the tag looked up in the constructor, and 1 to 8 are the
		// attribute names read by the getters.
		String[] decoded = new String[9];
		Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 5;
		int pos = -1;
		int key = 63;
		boolean secondPart = false;
		while (dataLength > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 104;
						break;
					case 1:
						mask = 15;
						break;
					case 2:
						mask = 17;
						break;
					case 3:
						mask = 66;
						break;
					case 4:
						mask = 109;
						break;
					case 5:
						mask = 101;
						break;
					default:
						mask = 73;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = 7;
			pos = -1;
			key = 65;
			secondPart = true;
		}
		strings = decoded;
	}
}
