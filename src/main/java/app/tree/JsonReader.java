/*
 * Turns a JSON text into tokens by reading it one character at a time through a reader that can
 * push back one character. nextToken skips whitespace and acts on the first character it finds: a
 * bracket, comma or colon becomes a token by itself, a quote starts a string, and any other
 * character starts a bare word read by readLiteral. Each peek unreads at most one character before
 * the next read, so a pushback of one is enough. Callers only call nextToken repeatedly until it
 * returns null.
 */
package app.tree;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

/**
 * Splits a JSON text into tokens, one per call of nextToken; a string that a colon follows is a member name.
 */
class JsonReader {
    private final PushbackReader in;

    JsonReader(Reader reader) {
        this.in = new PushbackReader(reader, 1);
    }

    /** The next token, or null at the end of the text. */
    JsonToken nextToken() throws IOException {
        int c = skipSpace();
        switch (c) {
            case -1:
                return null;
            case '{':
                return new JsonToken(JsonToken.BEGIN_OBJECT, "{");
            case '}':
                return new JsonToken(JsonToken.END_OBJECT, "}");
            case '[':
                return new JsonToken(JsonToken.BEGIN_ARRAY, "[");
            case ']':
                return new JsonToken(JsonToken.END_ARRAY, "]");
            case ',':
                return new JsonToken(JsonToken.COMMA, ",");
            case ':':
                return new JsonToken(JsonToken.COLON, ":");
            case '"':
                String text = readString();
                // Peeks past spaces after the string: for `"a" :` it reads a, sees ':', unreads
                // it, returns a NAME, and the next call returns the COLON.
                int next = skipSpace();
                if (next != -1) {
                    in.unread(next);
                }
                return new JsonToken(next == ':' ? JsonToken.NAME : JsonToken.VALUE, text);
            default:
                return new JsonToken(JsonToken.VALUE, readLiteral((char) c));
        }
    }

    private int skipSpace() throws IOException {
        int c = in.read();
        while (c != -1 && Character.isWhitespace(c)) {
            c = in.read();
        }
        return c;
    }

    private String readString() throws IOException {
        StringBuilder sb = new StringBuilder();
        // Only an unescaped quote ends the loop; an escaped quote falls to the default branch and
        // is kept.
        for (int c = in.read(); c != '"'; c = in.read()) {
            if (c == -1) {
                throw new IOException("unterminated string");
            }
            if (c == '\\') {
                c = in.read();
                switch (c) {
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u':
                        char[] hex = new char[4];
                        for (int i = 0; i < 4; i++) {
                            // Reads exactly four characters: 0041 gives parseInt("0041", 16) = 65,
                            // so 'A'; a non-hex character makes parseInt throw
                            // NumberFormatException, not IOException.
                            hex[i] = (char) in.read();
                        }
                        sb.append((char) Integer.parseInt(new String(hex), 16));
                        break;
                    case -1:
                        throw new IOException("unterminated string");
                    default: sb.append((char) c);
                }
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /* true, false, null or a number. */
    private Object readLiteral(char first) throws IOException {
        StringBuilder sb = new StringBuilder().append(first);
        int c = in.read();
        // Stops at a delimiter or a space and unreads it, so in `12,` the comma is left for the
        // next token.
        while (c != -1 && "{}[],:\"".indexOf(c) < 0 && !Character.isWhitespace(c)) {
            sb.append((char) c);
            c = in.read();
        }
        if (c != -1) {
            in.unread(c);
        }
        String word = sb.toString();
        switch (word) {
            case "true": return Boolean.TRUE;
            case "false": return Boolean.FALSE;
            // This null is wrapped in a VALUE token, so it differs from the null that nextToken
            // returns at the end of the text.
            case "null": return null;
            default:
        }
        try {
            // "12" gives Integer 12; "3000000000" overflows int and becomes Double 3.0E9; "1.5"
            // also becomes a Double.
            return Integer.valueOf(word);
        } catch (NumberFormatException e) {
            // not a whole number that an int holds
        }
        try {
            return Double.valueOf(word);
        } catch (NumberFormatException e) {
            throw new IOException("not a JSON value: " + word);
        }
    }
}
