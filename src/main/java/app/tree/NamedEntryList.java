package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NamedEntryList {
	private final String name;
	private final List<String> entries = new ArrayList<>();
	private final Set<String> keys = new HashSet<>();
	private static final String[] strings;

	// Decodes the string table
	static {
		String[] result = new String[2];
		Arrays.fill(result, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\u0007';
		int pos = -1;
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 59;
						break;
					case 1:
						mask = 82;
						break;
					case 2:
						mask = 30;
						break;
					case 3:
						mask = 34;
						break;
					case 4:
						mask = 59;
						break;
					case 5:
						mask = 63;
						break;
					default:
						mask = 97;
						break;
				}
				chars[j] = (char) (chars[j] ^ (41 ^ mask));
				j++;
			} while (j < chars.length);
			result[count++] = new String(chars).intern();
			if ((pos += segmentLength) < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		strings = result;
	}

	public NamedEntryList(String name) {
		final int mode = DialogReporter.getModeCode();
		this.name = name;
		if (TagHandler.tagsFor(name) == null) {
			return;
		}
		entries.addAll(TagHandler.tagsFor(name));
		for (String s : entries) {
			keys.add(extractBracketed(s));
			if (mode != 0) {
				break;
			}
		}
	}

	public Collection<String> getEntries() {
		return entries;
	}

	public void addEntry(String entry) {
		final int mode = DialogReporter.getMode();
		if (keys.contains(entry)) {
			return;
		}
		if (TextUtil.hasBrackets(entry)) {
			entries.add(String.format(strings[0], entry, TextUtil.bracketContent(entry)));
			if (mode != 0) {
				return;
			}
		}
		entries.add(String.format(strings[1], entry));
	}

	private String extractBracketed(String entry) {
		try {
			int pos = entry.indexOf('[');
			return entry.substring(pos + 1, entry.indexOf(']', pos));
		} catch (Exception ignored) {
			return entry;
		}
	}
}
