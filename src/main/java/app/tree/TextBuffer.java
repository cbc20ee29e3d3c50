/*
 * Collects chars in a fixed array of 100, then compares, prints or writes them. The length field
 * marks the filled prefix, and clear and writeTo reset it without erasing the array.
 */
package app.tree;

import java.io.IOException;
import java.io.OutputStream;

public class TextBuffer {

	private char[] chars = new char[100];

	private int length = 0;

	public void append(char input) {
		// The array does not grow, so a 101st append throws ArrayIndexOutOfBoundsException.
		chars[length++] = input;
	}

	public boolean contentEquals(String target) {
		TextUtil[] pool = TextStyle.getPool();
		if (target.length() != length)
			return false;
		for (int i = 0; i < length; i++) {
			char c = chars[i];
			if (pool == null) {
				return (c & 1) != 0;
			}
			if (c != target.charAt(i))
				return false;
		}
		return true;
	}

	public void writeTo(OutputStream stream) throws IOException {
		TextUtil[] pool = TextStyle.getPool();
		if (stream != null) {

			int i = 0;
			while (i < length) {
				// OutputStream.write keeps only the low eight bits of each char.
				stream.write(chars[i]);
				i++;
				if (pool == null) {
					return;
				}
			}
		}
		// This also runs when the stream is null, so the buffer is emptied in either case.
		length = 0;
	}

	public void clear() {
		length = 0;
	}

	@Override
	public String toString() {
		return new String(chars, 0, length);
	}
}
