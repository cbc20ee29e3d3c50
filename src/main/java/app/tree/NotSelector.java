/*
 * Selector that matches when a RuleContext reports its stored flag name as set. It renders that
 * name between two constant strings at a given indent. The name comes either from an attribute of
 * a Node2 or straight from the caller.
 */
package app.tree;

import java.util.Arrays;

public class NotSelector extends Selector {

	/**
	 * Flag name that matches tests and render echoes.
	 */
	private String value;

	/**
	 * Three constants filled by the static block: index 1 is the attribute key read from a Node2,
	 * and indices 0 and 2 surround the value in render.
	 */
	private static final String[] STRINGS;

	// decodes the obfuscated string constants
	static {
		String[] strings = new String[3];
		Arrays.fill(strings, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = 11;
		int offset = -1;
		while (dataLength > 0) {
			offset++;
			char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 31;
						break;
					case 1:
						key = 98;
						break;
					case 2:
						key = 116;
						break;
					case 3:
						key = 121;
						break;
					case 4:
						key = 46;
						break;
					case 5:
						key = 56;
						break;
					default:
						key = 126;
						break;
				}
				chars[index] = (char) (chars[index] ^ (86 ^ key));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((offset += segmentLength) < dataLength) {
				segmentLength = data.charAt(offset);
				continue;
			}
			break;
		}
		STRINGS = strings;
	}

	NotSelector(Node2 node) {
		value = node.getAttr(STRINGS[1]);
	}

	NotSelector(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public void render(int indent, StringBuilder target) {
		indent(indent, target);
		// Appends the indent, STRINGS[0], the value and then STRINGS[2] to the caller's builder.
		target.append(STRINGS[0]).append(value).append(STRINGS[2]);
	}

	@Override
	public boolean matches(RuleContext context) {
		// Delegates to hasFlag, so a null or empty value never matches, and a name not set here is
		// looked up in the context's parent before false is returned.
		return context.hasFlag(value);
	}
}
