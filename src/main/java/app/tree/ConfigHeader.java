/*
 * Parses one line of an indentation-based configuration format into its indentation width, an
 * optional <name>, brace-delimited attributes and trailing text. parse scans the line once with a
 * three-state scanner: indentation, then name, then what follows the name. The static block fills
 * the strings table, which supplies default attribute values and the toString format.
 */
package app.tree;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class ConfigHeader {
	/**
	 * Indentation width: each space counts 1 and each tab 8, so one tab equals eight spaces.
	 */
	int level;
	String name;
	Map<String, String> attributes;
	String text;
	/**
	 * Returns null when neither a name nor text is found, as for a blank or comment-only line or a
	 * '<' never closed by '>'; any exception is logged with the line and also gives null. Example:
	 * "  <item>{id='x'} hello" gives level 2, name item, attribute id=x and text hello.
	 */
	static ConfigHeader parse(String line) {
		try {
			int levelDepth = 0;
			int nameStart = 0, nameEnd = 0;
			String name = null;
			Map<String, String> attributes = new HashMap<String, String>();
			String text = null;

			int state = 0;
			int i = 0;
			while (i < line.length()) {
				char c = line.charAt(i);
				// A // ends the line only where the scanner looks: in the indentation, inside a
				// name or between attributes; once text starts, the rest of the line, // included,
				// is taken as text.
				if (i + 1 < line.length() && c == '/'
						&& line.charAt(i + 1) == '/') {
					break;
				}

				switch (state) {
				case 0:
					if (c == ' ') {
					    ++levelDepth;
					} else if (c == '\t') {
						levelDepth += 8;
					} else if (c == '<') {
						nameStart = i + 1;
						state = 1;
					} else {
						text = line.substring(i);
						i = line.length();
					}
					break;
				case 1:
					if (c == '>') {
						nameEnd = i;
						name = line.substring(nameStart, nameEnd);
						state = 2;
					}
					break;
				case 2:
					if (Character.isWhitespace(c)) {
						break;
					}
					// Each brace pair holds one attribute, and a missing '}' lets it run to the
					// end of the line; i is moved to the '}' so the ++i below resumes after it.
					if (c == '{') {
						try {
							int attrEnd = line.indexOf('}', i);
							if (attrEnd < 0) {
								attrEnd = line.length();
							}
							String attributeString = line.substring(i + 1,
									attrEnd);
							if (attributeString.length() == 0) {
								attributeString = strings[1];
							}
							i = attrEnd;
							int keyValueSeparatorIdx = attributeString.indexOf('=');
							if (keyValueSeparatorIdx < 0) {
								attributes.put(attributeString, strings[2]);
							} else {
								String key = attributeString.substring(0,
										keyValueSeparatorIdx).trim();
								String value = attributeString.substring(
										keyValueSeparatorIdx + 1).trim();
								if (value.length() > 0) {
									int valueLen = value.length();
									char first = value.charAt(0);
									char last = value.charAt(valueLen - 1);
									// Quotes are stripped only when the same kind opens and closes
									// the value, so 'x' and "x" give x but 'x" is kept.
									if (first == '\'' && last == '\'') {
										value = value.substring(1, valueLen - 1);
									}
									if (first == '"' && last == '"') {
										value = value.substring(1, valueLen - 1);
									}
								}
								attributes.put(key, value);
							}
						} catch (Exception ex) {
							text = line.substring(i);
							i = line.length();
						}
					} else {
						text = line.substring(i);
						i = line.length();
					}
					break;
				}

				++i;
			}

			if (name == null && text == null) {
				return null;
			}
			ConfigHeader header = new ConfigHeader();
			header.level = levelDepth;
			header.name = name;
			header.attributes = attributes;
			header.text = text;
			return header;
		} catch (final Exception e) {
		    LogConsole.refreshMenuAndLog(LogLevel.ERROR, line);
		    LogConsole.logValue(LogLevel.ERROR, e);
		    return null;
		}
	}

    @Override
    public String toString() {
    	// Formats level, name and text with the first strings entry; attributes are left out.
    	return String.format(strings[0], level, name, text);
	}

    private static final String strings[];
	static {
		// Every slot starts as a non-null string before the table is published.
		final String[] decoded = new String[3];
		Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int pieceLength = 12;
		int pos = -1;
		for (; packedLength > 0;) {
			pos++;
			char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 41;
					break;
				case 1:
					mask = 88;
					break;
				case 2:
					mask = 7;
					break;
				case 3:
					mask = 39;
					break;
				case 4:
					mask = 107;
					break;
				case 5:
					mask = 12;
					break;
				default:
					mask = 114;
				}
				chars[j] = (char) (chars[j] ^ (116 ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += pieceLength;
			if (pos >= packedLength) {
				break;
			}
			pieceLength = packed.charAt(pos);
		}
		strings = decoded;
	}
}
