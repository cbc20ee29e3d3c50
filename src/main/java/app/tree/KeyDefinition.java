package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A foreign-key definition: the key's columns, the name of the referenced
 * table and the referenced columns.
 */

public class KeyDefinition {

	private final List<String>		columns = new ArrayList<>();
	private final String							name;
	private final List<String>		refColumns = new ArrayList<>();
	private static final String[]	TEXT;

	static {
		String[] texts = new String[2];
		Arrays.fill(texts, "");
		decode(texts, 0, "", 3, 105);
		TEXT = texts;
	}

	/*
	 * Unpacks length-prefixed, XOR-masked strings from packed into out,
	 * starting at index count; length is the length of the first string.
	 * Returns the number of filled entries in out afterwards.
	 */
	private static int decode(String[] out, int count, String packed, int length, int key) {
		int[] mask = {35, 13, 1, 12, 34, 107, 68};
		int pos = 0;
		while (packed.length() > 0) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
				j++;
			} while (j < chars.length);
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
		return count;
	}

	/*
	 * Receives three parts: the key's columns, the referenced table's name and
	 * the referenced columns. An empty referenced column falls back to the key
	 * column at the same position.
	 */
	KeyDefinition(String def) {
		String[] parts = def.split("");
		String[] keys = parts[0].trim().split("");
		name = parts[1].trim();
		String[] refs = parts[2].trim().split("");
		for (String s: keys) {
			s = s.trim();
			if (s.length() > 0) {
				columns.add(s);
			}
		}
		for (String ref: refs) {
			refColumns.add(ref.trim());
		}
		if (columns.size() == refColumns.size()) {
			for (int i=0; i<refColumns.size(); i++) {
				if (refColumns.get(i).equals("")) {
					refColumns.set(i, columns.get(i));
				}
			}
		} else if (refColumns.size() == 1) {
			if (refColumns.get(0).equals("")) {
				refColumns.clear();
				refColumns.addAll(columns);
			}
		} else {
			DebugLog.debug(this);
		}
}
	String getName() {
		return name;
	}

	List<String> getColumns() {
		return columns;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String column: columns) {
			sb.append(column).append(' ');
		}
		sb.append(TEXT[0])
			.append(name)
			.append(TEXT[1]);
		for (String column: refColumns) {
			sb.append(column)
				.append(' ');
		}
		sb.append(')');
		return sb.toString();
	}
}
