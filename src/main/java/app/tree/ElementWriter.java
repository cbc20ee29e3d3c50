/*
 * Writes a tree of named frames and scalar values as text to a PrintWriter, through the JsonWriter
 * callbacks. name and writeString push a TokenValue frame and leave their opening text in a shared
 * buffer marked pending. The next scalar write, value or writeRaw prints that buffer first, so
 * frames and values must be opened and closed in nested order. closeStartTag prints separators
 * between siblings using a per-frame counter, or the depth counter at top level. endArray ends the
 * output by printing a final line and closing the writer, so nothing can be written after it.
 */
package app.tree;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Stack;

public class ElementWriter extends JsonWriter {
	private final PrintWriter out;
	/**
	 * Open frames: a name frame carries a name and no value, a string frame a value and no name,
	 * and value or writeRaw pop them.
	 */
	private final Stack<TokenValue> stack = new Stack<TokenValue>();
	/**
	 * Counts top-level entries so that only the first one goes out without a separator.
	 */
	private int depth;
	/**
	 * Holds the text for the frame just opened, or the pieces of a scalar being built; it is
	 * emptied after every print.
	 */
	private final StringBuilder buffer = new StringBuilder();
	/**
	 * True while the buffer holds an opened frame's text that has not yet been printed.
	 */
	private boolean pending = false;
	private final Workspace options;
	/**
	 * Filled once by the static block below and indexed by fixed positions for separators,
	 * literals and messages.
	 */
	private static final String[] tokens;
	
	static {
		// Decodes the length-prefixed, XOR-masked string table
		String[] decoded = new String[16];
		// Unfilled slots stay empty strings rather than null, so appending any entry never prints
		// "null".
		Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 11;
		int pos = -1;
		int key = 6;
		boolean lastBlock = false;
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 53;
					break;
				case 1:
					mask = 93;
					break;
				case 2:
					mask = 8;
					break;
				case 3:
					mask = 62;
					break;
				case 4:
					mask = 8;
					break;
				case 5:
					mask = 123;
					break;
				default:
					mask = 104;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < packedLength) {
				// The char that follows a segment gives the length of the next segment.
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = 4;
			pos = -1;
			key = 62;
			lastBlock = true;
		}
		tokens = decoded;
	}
	
	public ElementWriter(File file, Workspace options) throws FileNotFoundException,
			UnsupportedEncodingException {
		// This writer owns the file stream it opens here, and endArray closes it.
		out = new PrintWriter(file, StandardCharsets.UTF_8.name());
		this.options = options;
		out.print("");
	}

	public ElementWriter(PrintWriter out, Workspace options) {
		this.out = out;
		this.options = options;
		out.print("");
	}

	/**
	 * Joins the parts with '_' and passes every char of the second and later parts through
	 * sanitizeChar; the first part is kept as is. With guards present, ("a", "b c!") becomes "a_b
	 * c_", followed by tokens[13].
	 */
	public static String sanitizeKey(String... parts) {
		TextUtil[] guards = Node2.getGuards();
		if (parts == null || parts.length == 0) {
			return tokens[6];
		}
		StringBuilder b = new StringBuilder(parts[0]);
		for (int i = 1; i < parts.length; i++) {
			b.append('_');
			if (guards == null) {
				return parts[i];
			}
			for (char c : parts[i].toCharArray()) {
				b.append(sanitizeChar(c));
				if (guards != null) {
					continue;
				}
			}
		}
		return b.toString() + tokens[13];
	}

	/**
	 * Letters, digits, '_', '-', '.' and space pass through unchanged; any other char becomes '_',
	 * so '!' maps to '_'.
	 */
	private static char sanitizeChar(char c) {
		if (Character.isLetterOrDigit(c)) {
			return c;
		}
		if (c == '_' || c == '-' || c == '.' || c == ' ') {
			return c;
		}
		return '_';
	}

	@Override
	public void endArray() {
		// Closes the underlying writer, even when the caller passed it in.
		out.println("");
		out.close();
	}

	@Override
	public void name(String name) {
		flushPending();
		closeStartTag();
		TokenValue top = currentFrame();
		// A name is written only outside a string frame, so children of a writeString frame are
		// written without their names.
		if (top == null || top.value == null) {
			buffer.append("").append(name)
					.append(tokens[8]);
		}
		stack.push(new TokenValue(name, null));
		buffer.append("");
		pending = true;
	}

	private void closeStartTag() {
		TextUtil[] guards = Node2.getGuards();
		TokenValue top = currentFrame();
		if (top == null) {
			if (depth++ <= 0) {
				return;
			}
			out.print(tokens[10]);
			if (guards != null) {
				return;
			}
		}
		// The frame's counter is read before it is incremented: a first child, with the counter at
		// 0, prints nothing and leaves it at 1, and a second child then prints tokens[11].
		if (top.kind++ > 0) {
			out.print(tokens[11]);
		}
	}

	private TokenValue currentFrame() {
		try {
			// Stack.peek throws on an empty stack, so an empty stack comes back as null, meaning
			// top level.
			return stack.peek();
		} catch (Exception ex) {
			return null;
		}
	}

	private void flushPending() {
		if (pending) {
			out.print(buffer.toString());
			clearBuffer();
		}
		// The flag is cleared even when nothing was pending.
		pending = false;
	}

	@Override
	public void beginObject() {
		// Passing null skips the name check, so this pops the top frame without any mismatch
		// property.
		value(null);
	}

	@Override
	public void value(String value) {
		// Closing with no open frame is rejected, and the message carries the value that was
		// given.
		if (stack.isEmpty()) {
			throw new IllegalArgumentException(tokens[1] + value);
		}
		TokenValue top = stack.pop();
		buffer.append("");
		out.print(buffer.toString());
		clearBuffer();
		// If a closing name differs from the frame's own name, a property recording both is
		// written instead of failing.
		if (value != null && !value.equals(top.name)) {
			writeStringProperty(tokens[5], value + tokens[15] + top);
		}
		pending = false;
	}

	@Override
	public void writeString(String value) {
		closeStartTag();
		stack.push(new TokenValue(null, value));
		buffer.append("").append(value)
				.append(tokens[14]);
		pending = true;
	}

	@Override
	public void beginArray() {
		// null skips the value comparison in writeRaw, so this simply pops the top frame.
		writeRaw(null);
	}

	@Override
	public void writeRaw(String text) {
		if (stack.isEmpty()) {
			throw new IllegalArgumentException(tokens[2] + text);
		}
		TokenValue top = stack.pop();
		buffer.append("");
		out.print(buffer.toString());
		clearBuffer();
		if (text != null && !text.equals(top.value)) {
			writeStringProperty(tokens[0], text + tokens[12] + top);
		}
		pending = false;
	}

	@Override
	public void booleanProperty(String name, boolean value) {
		// Concatenating with "" turns a null name into the text "null".
		booleanValue("" + name, value);
	}

	@Override
	public void intProperty(String name, int n) {
		intValue("" + name, n);
	}

	@Override
	public void longProperty(String name, long n) {
		longValue("" + name, n);
	}

	@Override
	public void doubleProperty(String name, double value) {
		doubleValue("" + name, value);
	}

	@Override
	public void stringProperty(String name, String value) {
		writeStringProperty("" + name, value);
	}

	@Override
	public void elementProperty(String name, CashFlow element) {
		writeStringProperty("" + name, element.getText());
	}

	@Override
	public void numberProperty(String name, Quantity value) {
		TextUtil[] guards = Node2.getGuards();
		// Editable workspaces keep the quantity's own text form; otherwise only its double value
		// is written.
		if (options.isEditable()) {
			writeStringProperty("" + name, value.toString());
			if (guards != null) {
				return;
			}
		}
		doubleValue("" + name, value.getDoubleValue());
	}

	@Override
	public void objectProperty(String name, Object value) {
		flushPending();
		TextUtil[] guards = Node2.getGuards();
		closeStartTag();
		TokenValue top = currentFrame();
		if (top == null || top.value == null) {
			buffer.append("").append(name)
					.append(tokens[8]);
		}
		// Scalars that scalarToJson can render are appended as given; other values are written as
		// quoted text of toString.
		String s = JsonObject.scalarToJson(value);
		if (s != null) {
			buffer.append(s);
		}
		if (s == null || guards == null) {
			JsonObject.appendQuoted(buffer, value.toString());
		}
		out.print(buffer.toString());
		clearBuffer();
	}

	@Override
	public void nullProperty(String name) {
		writeStringProperty(tokens[9], name);
	}

	@Override
	public void booleanValue(String name, boolean value) {
		flushPending();
		closeStartTag();
		TokenValue top = currentFrame();
		if (top == null || top.value == null) {
			buffer.append("").append(name)
					.append(tokens[8]);
		}
		buffer.append(value ? tokens[3]
				: tokens[4]);
		out.print(buffer.toString());
		clearBuffer();
	}

	@Override
	public void writeStringProperty(String name, String value) {
		flushPending();
		closeStartTag();
		TokenValue top = currentFrame();
		if (top == null || top.value == null) {
			buffer.append("").append(name)
					.append(tokens[8]);
		}
		JsonObject.appendQuoted(buffer, value);
		out.print(buffer.toString());
		clearBuffer();
	}

	@Override
	void intValue(String name, int n) {
		flushPending();
		closeStartTag();
		TokenValue top = currentFrame();
		if (top == null || top.value == null) {
			buffer.append("").append(name)
					.append(tokens[7]);
		}
		buffer.append(n);
		out.print(buffer.toString());
		clearBuffer();
	}

	@Override
	void longValue(String name, long n) {
		flushPending();
		closeStartTag();
		TokenValue top = currentFrame();
		if (top == null || top.value == null) {
			buffer.append("").append(name)
					.append(tokens[8]);
		}
		buffer.append(n);
		out.print(buffer.toString());
		clearBuffer();
	}

	@Override
	public void doubleValue(String name, double value) {
		flushPending();
		closeStartTag();
		TokenValue top = currentFrame();
		if (top == null || top.value == null) {
			buffer.append("").append(name)
					.append(tokens[8]);
		}
		buffer.append(formatDouble(value));
		out.print(buffer.toString());
		clearBuffer();
	}

	private void clearBuffer() {
		// Emptying the buffer here keeps text from one write out of the next.
		buffer.delete(0, buffer.length());
	}

	@Override
	public void endObject() {
		TextUtil[] guards = Node2.getGuards();
		flushPending();
		// Pops open frames one by one through beginObject; when Node2.getGuards() returns null,
		// only one frame is popped.
		while (!stack.empty()) {
			this.beginObject();
			if (guards == null) {
				break;
			}
		}
	}
}
