/*
 * Walks a string with one forward-only cursor, skipping whitespace before each read. It offers
 * single-character matches, words and unsigned decimal integers. Each successful read records in
 * lastStart where its token began, and the end-of-input flag latches once the cursor reaches the
 * string's length. fail formats a message, logs it at error level together with the whole input,
 * and then throws, so a parse error stops the caller.
 */
package app.tree;

class Tokenizer2 {

	/**
	 * Tag under which throwError logs.
	 */
	private static final String LOG_TAG;

	// decodes the obfuscated string constant
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0) do {
			int key;
			switch (index % 7) {
				case 0:
					key = 30;
					break;
				case 1:
					key = 20;
					break;
				case 2:
					key = 4;
					break;
				case 3:
					key = 83;
					break;
				case 4:
					key = 115;
					break;
				case 5:
					key = 39;
					break;
				default:
					key = 79;
					break;
			}
			chars[index] = (char) (chars[index] ^ (97 ^ key));
			index++;
		} while (index < chars.length);
		LOG_TAG = new String(chars).intern();
	}

	// set once the read position has reached the end of the input
	private boolean atEnd = false;

	// the text being tokenized
	private final String input;

	// the index of the string the next token will be read at
	private int pos;

	// the index at which the last match (token) started
	private int lastStart;

	Tokenizer2(String input) {
		this.input = input;
		this.lastStart = this.pos = 0;
	}

	boolean isAtEnd() {
		return this.atEnd;
	}

	/**
	 * Uses |= so that atEnd, once true, stays true; every read calls this before indexing the
	 * string.
	 */
	private boolean updateAtEnd() {
		this.atEnd |= this.pos >= this.input.length();
		return this.atEnd;
	}

	char peekChar() {
		int token = Ranker.defaultCode();
		// At the end of input a space (32) is returned, so consume can succeed there only when
		// asked for ' '.
		if (updateAtEnd()) return 32;
		char cur = this.input.charAt(this.pos);
		while (Character.isWhitespace(cur)) {
			this.pos++;
			boolean eof = updateAtEnd();
			if (token == 0) return (char) (eof ? 1 : 0);
			if (eof) return (char) 32;
			cur = this.input.charAt(this.pos);
		}
		// The character is only looked at: pos stays on it, though any whitespace before it has
		// been skipped.
		return cur;
	}

	boolean consume(char wanted) {
		char peeked = peekChar();
		if (peeked == wanted) {
			// Example: on "  (", consume('(') skips two spaces, sets lastStart to 2 and leaves pos
			// at 3.
			this.lastStart = this.pos++;
			return true;
		}
		return false;
	}

	boolean consumeAny(char[] expected) {
		char peeked = peekChar();
		int token = Ranker.defaultCode();
		for (char e: expected) {
			if (token == 0) {
				return (peeked & 0b1) != 0;
			}
			// Consumes the peeked character as soon as any entry of expected equals it.
			if (peeked == e) {
				this.lastStart = this.pos++;
				return true;
			}
		}
		return false;
	}

	String readWord() {
		int token = Ranker.defaultCode();
		if (updateAtEnd()) return "";
		char cur = this.input.charAt(this.pos);
		boolean found;
		// skip leading whitespace, then check the first word character
		while (true) {
			if (Character.isWhitespace(cur)) {
				this.pos++;
				found = updateAtEnd();
				if (token == 0) break;
				if (found) return "";
				cur = this.input.charAt(this.pos);
				continue;
			}
			// Only letters, digits and - _ . * can start or continue a word.
			found = isWordChar(cur);
			break;
		}
		// When no word is here, an empty string is returned, and pos stays on the offending
		// character after any skipped whitespace.
		if (!found) return "";

		this.lastStart = this.pos;
		StringBuilder sb = new StringBuilder();
		while (true) {
			// Example: on "ab.c d" this returns "ab.c", with lastStart 0 and pos 4 on the space.
			sb.append(cur);
			this.pos++;
			if (!updateAtEnd() || token == 0) {
				cur = this.input.charAt(this.pos);
				if (isWordChar(cur)) continue;
			}
			return sb.toString();
		}
	}

	private boolean isWordChar(char h) {
		return Character.isLetterOrDigit(h)
				|| h == '-'
				|| h == '_'
				|| h == '.'
				|| h == '*';
	}

	int readInt() {
		int token = Ranker.defaultCode();
		// -1 signals that no digit is at the cursor.
		if (updateAtEnd()) return -1;
		char cur = this.input.charAt(this.pos);
		boolean found;
		// skip leading whitespace, then check the first digit
		while (true) {
			if (Character.isWhitespace(cur)) {
				this.pos++;
				found = updateAtEnd();
				if (token == 0) break;
				if (found) return -1;
				cur = this.input.charAt(this.pos);
				continue;
			}
			found = Character.isDigit(cur);
			break;
		}
		if (!found) return -1;

		this.lastStart = this.pos;
		int result = 0;
		do {
			// Subtracting 48, the code of '0', turns each digit into its value: "  42x" gives 4,
			// then 42, with lastStart 2 and pos 4 on 'x'. There is no range check, so very long
			// digit runs wrap around int.
			result = result * 10 + (cur - 48);
			this.pos++;
			if (updateAtEnd() && token != 0) return result;
			cur = this.input.charAt(this.pos);
		} while (Character.isDigit(cur));
		return result;
	}

	/**
	 * Logs and then throws in every case; it never returns normally.
	 */
	void fail(String text) throws Exception {
		text = TextUtil.formatMessage(text);
		throwError(text);
	}

	void fail(String text, String arg0) throws Exception {
		text = TextUtil.formatMessage(text, arg0);
		throwError(text);
	}

	private void throwError(String text) throws Exception {
		LogConsole.logFormatted(LogLevel.ERROR, LOG_TAG, text, this.input);
		// The thrown Exception carries no message, so the formatted text and the input appear only
		// in the log.
		throw new Exception();
	}

}
