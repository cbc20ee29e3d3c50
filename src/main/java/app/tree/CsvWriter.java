/*
 * Builds delimited rows cell by cell in a buffer, then prints the buffer as one line on endRow and
 * clears it. Each write method appends its cell followed by the separator, so every row ends with
 * a separator. A quoted cell can also be built in pieces: beginQuote opens it, writeRaw adds
 * escaped text and endQuote closes it. While such a cell is open, the other writes and endRow
 * report an error through the dialog reporter and change nothing. Message texts, the number format
 * pattern and identifier parts come from a table filled once when the class loads.
 */
package app.tree;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Locale;

public class CsvWriter implements RowWriter {

	private final PrintWriter out;
	private final StringBuilder buffer;
	private boolean quoting = false;
	private char separator;
	private Locale locale;
	private final Workspace context; // Context for reporting errors

	/**
	 * Filled by the static block; each entry's index is fixed by the order of the decoded
	 * segments.
	 */
	private static final String[] messages;

	static {
		// The first packed literal fills entries from index 0 with seed 109, and the second
		// continues at the returned count with seed 89.
		String[] unpacked = new String[10];
		Arrays.fill(unpacked, "");
		int count = unpack("", 10, 109, unpacked, 0);
		unpack("", 2, 89, unpacked, count);
		messages = unpacked;
	}

	// Splits a packed literal into length-prefixed segments and deciphers each one
	private static int unpack(String packed, int firstLength, int seed, String[] out, int count) {
		// The first segment has length firstLength. After each segment, the next character's code
		// gives the length of the following segment, and the pos++ at the top of the loop skips
		// that length character. With firstLength 3 and a length character of value 2 after it,
		// the segments are characters 0–2 and 4–5. Returns the next free index in out.
		int length = packed.length();
		int segmentLength = firstLength;
		int pos = -1;
		while (length > 0) {
			pos++;
			out[count++] = decode(packed.substring(pos, pos + segmentLength), seed);
			pos += segmentLength;
			if (pos >= length) {
				return count;
			}
			segmentLength = packed.charAt(pos);
		}
		return count;
	}

	private static String decode(String s, int seed) {
		// Each character is XORed with seed combined with a key that cycles every seven positions.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 93;
					break;
				case 1:
					key = 36;
					break;
				case 2:
					key = 63;
					break;
				case 3:
					key = 62;
					break;
				case 4:
					key = 99;
					break;
				case 5:
					key = 27;
					break;
				default:
					key = 1;
					break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}

	/**
	 * The locale comes from messages[0] after translation, split at its first underscore into
	 * language and country. With no underscore, substring(0, -1) throws, and the application
	 * locale is used instead.
	 */
	public CsvWriter(PrintWriter out, Workspace context) {
		this.out = out;
		this.context = context;
		this.buffer = new StringBuilder();
		try {
			String cleanLocale = TextUtil.translate(messages[0]);
			int sep_index = cleanLocale.indexOf('_');
			this.locale = new Locale(cleanLocale.substring(0, sep_index), cleanLocale.substring(sep_index + 1));
		} catch (Exception e) {
			this.locale = Localizer.getLocale();
		}
		// Without a workspace the separator falls back to the text default; setSeparator can
		// replace it later.
		if (context!=null) {
			separator = context.getPreferencesEditor().getSeparator();
		} else {
			separator = TextUtil.defaultSeparator();
		}
	}

	public void setSeparator(char separator) {
		this.separator = separator;		
	}

	@Override
	public RowWriter writeBlank() {
		if (quoting) {
			DialogReporter.reportError(context, messages[4], messages[2]);
			return this;
		}
		// An empty cell is just a separator.
		this.buffer.append(separator);
		return this;
	}

	@Override
	public RowWriter writeInt(int value) {
		if (quoting) {
			DialogReporter.reportError(context, messages[4], messages[2]);
			return this;
		}
        buffer.append(value).append(separator);
		return this;
	}

	@Override
	public RowWriter writeDouble(double value) {
		if (quoting) {
			DialogReporter.reportError(context, messages[1], messages[3]);
			return this;
		}
		// Zero is written as an empty cell. Other values are formatted with messages[8] in the
		// writer's locale and wrapped in quotes, so a separator inside the formatted number stays
		// within the cell.
		if (value == 0.0) {
			this.buffer.append("").append(separator);
			return this;
		}
		String formatted = String.format(locale, messages[8], value);
		this.buffer.append('"').append(formatted).append('"').append(separator);
		return this;
	}

	@Override
	public RowWriter writeString(String value) {
		if (quoting) {
			DialogReporter.reportError(context, messages[4], messages[2]);
			return this;
		}
		// A null or empty value gives an empty cell without quotes.
		if (value == null || value.length() == 0) {
			this.buffer.append(separator);
			return this;
		}
		this.buffer.append('"');
		// Values starting with '-' get a '_' prefix
		if (value.length() > 1 && value.charAt(0) == '-') {
			// For -5 the cell holds _-5, while a lone - is written unchanged.
			this.buffer.append('_');
		}
		appendEscaped(value);
		this.buffer.append('"');
		this.buffer.append(separator);
		return this;
	}

	@Override
	public RowWriter writePadded(int index, String value) {
		if (quoting) {
			DialogReporter.reportError(context, messages[4], messages[2]);
			return this;
		}
		this.buffer.append('"');
        // Each indent step puts one copy of messages[7] inside the quotes, so index 2 gives two
        // copies before the text. A null or empty value gives only the padding.
        int i = 0;
        while (i < index) {
            buffer.append(messages[7]);
            i++;
		}
		if (value != null && value.length() > 0) appendEscaped(value);
		this.buffer.append('"');
		this.buffer.append(separator);
		return this;
	}

	@Override
	public RowWriter writeValue(Object value) {
		// A Measure is only logged and then written through the checks that follow. A Quantity is
		// written as its text when the workspace is editable and as a number otherwise.
		if (value == null) return writeString(""); //$NON-NLS-1$
		if (value instanceof Measure) {
			DebugLog.logPair(messages[5], value.getClass());
		}
		if (value instanceof String) return writeString((String) value);
		if (value instanceof Quantity) {
			Quantity qValue = (Quantity) value;
			if (context != null && context.isEditable()) {
				return writeString(qValue.toString());
			}
			return writeDouble(qValue.getDoubleValue());
		}
		if (value instanceof Fee) return writeString(((Fee) value).toString());
		return writeString(value.toString());
	}

	@Override
	public RowWriter beginQuote() {
		if (quoting) {
			DialogReporter.reportError(context, messages[4], messages[2]);
			return this;
		}
		// Only one quoted cell can be open at a time; a nested beginQuote is reported and ignored.
		quoting = true;
		this.buffer.append('"');
		return this;
	}

	@Override
	public RowWriter writeRaw(String s) {
		if (!quoting) {
			DialogReporter.reportError(context, messages[4], messages[2]);
			return this;
		}
		// Text added here is escaped but not followed by a separator, so several calls build one
		// cell.
		appendEscaped(s);
		return this;
	}

	@Override
	public RowWriter endQuote() {
		if (!quoting) {
			DialogReporter.reportError(context, messages[4], messages[2]);
			return this;
		}
		quoting = false;
		this.buffer.append('"');
		this.buffer.append(separator);
		return this;
	}

	@Override
	public void endRow() {
		if (quoting) {
			DialogReporter.reportError(context, messages[4], messages[2]);
		} else {
            // The row is printed and the buffer cleared only when no quoted cell is open;
            // otherwise the buffer is kept.
            out.println(buffer.toString());
            buffer.delete(0, buffer.length());
        }
	}

	@Override
	public void close() {
		// do nothing
	}

	private void appendEscaped(String str) {
		if (str == null) return;
		if (str.length() == 0) return;
		// Strings without a quote are appended directly. Otherwise each quote is doubled, so a"b
		// becomes a""b.
		if (str.indexOf('"') < 0) {
			this.buffer.append(str);
			return;
		}
		for (char ch : str.toCharArray()) {
			if (ch == '"') {
				this.buffer.append('"').append('"');
			} else {
                this.buffer.append(ch);
            }
		}
	}

	/**
	 * Concatène des éléments de libellé en un identifiant.
	 *
	 * @param parts une liste de portions (chaînes). Dans les portions après la
	 *              première, tous les caractères non alphanumérique, non
	 *              souligné/tiret/point/espace sont remplacés par '_'.
	 * @return une chaîne représentant l'identifiant complet
	 */
	public static String toIdentifier(String... parts) {
		// Null or no parts give messages[9]. The first part is kept as given, later parts are
		// sanitized and joined with underscores, and messages[6] is appended. For ("a", "b/c") the
		// result starts with a_b_c.
		if (parts == null || parts.length == 0) {
			return messages[9];
		}
		StringBuilder id = new StringBuilder(parts[0]);
		for (int i = 1; i < parts.length; i++) {
			id.append('_');
			for (char ch : (parts[i]).toCharArray()) {
				id.append(sanitizeChar(ch));
			}
		}
		id.append(messages[6]);
		return id.toString();
	}

	/**
	 * Letters, digits, underscore, hyphen, dot and space pass unchanged; any other character
	 * becomes an underscore.
	 */
	private static char sanitizeChar(char ch) {
		if (Character.isLetterOrDigit(ch)) return ch;
		if (ch == '_' || ch == '-' || ch == '.' || ch == ' ') return ch;
		return '_';
	}

	public Writer getWriter() {
		return out;
	}

	public boolean isQuoting() {
		return quoting;
	}

	/** Ends the row (the name that the exporters use). */
	public void endRecord() {
		endRow();
	}

	/** Writes a text cell; the writer is returned for the next cell. */
	public CsvWriter toIdentifier(String value) {
		// This instance overload writes one text cell, while the static overload builds an
		// identifier.
		writeString(value);
		return this;
	}

	/**
	 * These helpers return CsvWriter rather than RowWriter, so chained calls keep access to this
	 * class's own methods.
	 */
	public CsvWriter appendField(String value) {
		writeString(value);
		return this;
	}

	public CsvWriter writeCell(String value) {
		writeString(value);
		return this;
	}

	/** Writes a text cell indented by the given number of steps. */
	public CsvWriter writeCell(int indent, String value) {
		writePadded(indent, value);
		return this;
	}

	public CsvWriter addNumber(int value) {
		writeInt(value);
		return this;
	}
}
