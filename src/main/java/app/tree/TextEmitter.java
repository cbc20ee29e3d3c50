/*
 * Accumulates output for one Glyph owner in a StringBuilder, running every piece of text through
 * LatexWriter.escape before it is added. appendStyled puts up to four labels from the decoded
 * table ahead of the escaped text, in the fixed order upper, lower, digits, signed, one for each
 * TokenFlags test that holds. toString returns everything appended so far, and nothing clears the
 * buffer.
 */
package app.tree;

import java.util.Arrays;

class TextEmitter implements Element2 {
	private StringBuilder buffer = new StringBuilder();
	private final Glyph owner;
	private static final String[] labels;

	static {
		// Decodes the packed string table.
		String[] list = new String[4];
		Arrays.fill(list, "");
		int index = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = 3;
		int pos = -1;

		decoding:
		while (packedLength > 0) {
			int len = 44;
			++pos;
			// The first part is three chars long; later lengths are read from the char before each
			// part.
			String part = packed.substring(pos, pos + partLength);
			int stage = -1;

			while (true) {
				char[] chars = part.toCharArray();
				int i = 0;

				do {
					byte keyVal;
					switch(i % 7) {
					case 1:
						keyVal = 17;
						break;
					case 2:
						keyVal = 45;
						break;
					case 3:
						keyVal = 64;
						break;
					case 4:
						keyVal = 120;
						break;
					case 5:
						keyVal = 59;
						break;
					case 6:
						keyVal = 73;
						break;
					default:
						keyVal = 65;
					}

					// Each char is XORed with this stage's len combined with one of seven key
					// values chosen by position.
					chars[i] = (char)(chars[i] ^ (len ^ keyVal));
					++i;
				} while (i < chars.length);

				String text = new String(chars).intern();

				switch(stage) {
				case 0:
					list[index++] = text;
					if ((pos += partLength) < packedLength) {
						partLength = packed.charAt(pos);
						break;
					}

					break decoding;
				default:
					list[index++] = text;
					if ((pos += partLength) < packedLength) {
						partLength = packed.charAt(pos);
						continue decoding;
					}

					// A second packed text is then decoded with part length 7 and len 74.
					packed = "";
					packedLength = packed.length();
					partLength = 7;
					pos = -1;
					break;
				}

				len = 74;
				++pos;
				part = packed.substring(pos, pos + partLength);
				stage = 0;
			}
		}
		// appendStyled reads indexes 0 to 3; entries that decoding did not set stay empty strings.
		labels = list;
	}

	public TextEmitter(Glyph owner) {
		this.owner = owner;
	}

	@Override
	public void appendText(String text) {
		this.buffer.append(LatexWriter.escape(text));
	}

	@Override
	public void appendStyled(String text, TokenFlags flags) {
		this.buffer.append("");
		// Several labels can apply at once: flags with both upper and lower set add labels 0 and
		// 1, in that order, before the text.
		if (flags.isUpper()) {
			this.buffer.append(labels[0]);
		}

		if (flags.isLower()) {
			this.buffer.append(labels[1]);
		}

		if (flags.isDigits()) {
			this.buffer.append(labels[2]);
		}

		if (flags.isSigned()) {
			this.buffer.append(labels[3]);
		}

		this.buffer.append(LatexWriter.escape(text));
		this.buffer.append("");
	}

	@Override
	public Glyph getOwner() {
		return this.owner;
	}

	@Override
	public String toString() {
		return this.buffer.toString();
	}
}
