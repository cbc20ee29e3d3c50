/*
 * Compares two version strings part by part. parseVersion picks one of two formats by prefix and
 * splits the string into parts, returning null for any other prefix. isSameVersion then compares
 * only the parts from index beta up to the shorter list's length, skipping empty parts. Any
 * exception, including the one raised when a null part list has its size read, gives false.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VersionUtil {
	/**
	 * Never throws; returns false when a version cannot be parsed.
	 */
	public static boolean isSameVersion(String v1, String v2) {
		try {
			List<String> seq1 = parseVersion(v1);
			List<String> seq2 = parseVersion(v2);
			int minLength = Math.min(seq1.size(), seq2.size());
			// the first parts are not compared, and empty parts match anything
			for (int i = beta; i < minLength; i++) {
				String sub1 = seq1.get(i);
				String sub2 = seq2.get(i);
				if (sub1.isEmpty() || sub2.isEmpty()) continue;
				if (sub1.equals("") || sub2.equals("")) continue;
				if (!sub1.equals(sub2)) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	private static List<String> parseVersion(String version) {
		if (version.startsWith(tokens[2])) {
			List<String> parts = new ArrayList<>();

			int start = 0;
			while (true) {
				// Only text ending in a colon is collected: for x:y:z the parts are x and y, and
				// the text after the last colon is dropped.
				int end = version.indexOf(':', start);
				if (end < 0) {
					break;
				}
				parts.add(version.substring(start, end));
				start = end + 1;
			}
			return parts;
		} else if (version.startsWith(tokens[5])) {
			List<String> parts = new ArrayList<>();

			String[] splits = version.split("");
			// This format always starts with two fixed parts, then adds up to three empty parts
			// depending on the second split element, then appends everything from index 2 on.
			parts.add(tokens[3]);
			parts.add(tokens[0]);
			if (splits[1].equalsIgnoreCase(tokens[1])) {
				parts.add("");
			}
			if (splits[1].equalsIgnoreCase(tokens[4])) {
				parts.add("");
			}
			if(splits[1].equalsIgnoreCase(tokens[6])) {
				parts.add("");
			}
			parts.addAll(Arrays.asList(splits).subList(2, splits.length));
			return parts;
		} else {
			return null;
		}
	}
	private static final String[] tokens;

	static {
		String[] decoded = new String[7];
		Arrays.fill(decoded, "");
		int count = unpack("", 3, 70, decoded, 0);
		unpack("", 5, 82, decoded, count);
		tokens = decoded;
	}

	/**
	 * The first two parts never affect the result, so any two lists with two or fewer parts
	 * compare as the same.
	 */
	private static final int beta=2;

	// Splits an obfuscated blob into length-prefixed chunks and decodes each one
	private static int unpack(String blob, int firstLength, int seed, String[] out, int index) {
		int length = firstLength;
		int pos = 0;
		while (blob.length() > 0) {
			out[index++] = decode(blob.substring(pos, pos + length), seed);
			pos += length;
			if (pos >= blob.length()) {
				return index;
			}
			length = blob.charAt(pos);
			pos++;
		}
		return index;
	}

	private static String decode(String text, int seed) {
		char[] chars = text.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 11;
					break;
				case 1:
					mask = 20;
					break;
				case 2:
					mask = 47;
					break;
				case 3:
					mask = 32;
					break;
				case 4:
					mask = 113;
					break;
				case 5:
					mask = 81;
					break;
				default:
					mask = 105;
					break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
