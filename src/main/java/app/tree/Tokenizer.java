package app.tree;

import java.util.Arrays;
import java.util.Stack;

public class Tokenizer implements Token {
    private final SourceReader reader;
    private int state = 0;
    private char current;
    private Stack<TokenType> pending = new Stack<TokenType>();
    private boolean eof = false;

    private StringBuilder textBuffer = new StringBuilder();
    private StringBuilder cdataBuffer = new StringBuilder();
    private StringBuilder tokenBuffer = new StringBuilder();

    //Diagnostic
    private CharWindow lookback = new CharWindow(this);

    private static final String[] literals;

    // The literals are stored encoded and decoded here.
    static {
        String[] decoded = new String[16];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char pieceLength = '\u0003';
        int pos = -1;
        int key = 90;
        boolean secondPart = false;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0: mask = 30; break;
                    case 1: mask = 84; break;
                    case 2: mask = 9; break;
                    case 3: mask = 23; break;
                    case 4: mask = 111; break;
                    case 5: mask = 28; break;
                    default: mask = 12; break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += pieceLength) < packedLength) {
                pieceLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            pieceLength = '\u0006';
            pos = -1;
            key = 39;
            secondPart = true;
        }
        literals = decoded;
    }

    public Tokenizer(SourceReader reader) {
        this.current = '\0';
        this.reader = reader;
        try {
            current = advance();
        } catch (Exception e) {
            DialogReporter.reportError(literals[12], e);
        }
    }

    public void setMode(String mode) {
        TextUtil[] _g = Node2.getGuards();
        if (mode == null || mode.length() == 0) {
            state = 0;
            if (_g != null) return;
        }
        if (mode.equalsIgnoreCase(literals[9])) {
            state = 1;
            if (_g != null) return;
        }
        if (mode.equalsIgnoreCase(literals[14])) {
            state = 2;
            if (_g != null) return;
        }
        state = 0;
    }

    public String describe() {
        return String.format(literals[1],
            reader.describePosition(), lookback.toString());
    }

    public TokenType readText() {
        TextUtil[] _guards = Node2.getGuards();
        textBuffer.delete(0, textBuffer.length());
        TextUtil[] _g = _guards;
        while (true) {
            if (eof) {
                if (textBuffer.length() > 0) {
                    return TokenType.of(0, textBuffer.toString());
                }
                return TokenType.EOF;
            }
            if (current == '<') {
                if (textBuffer.length() > 0) {
                    String trimmed = textBuffer.toString().trim();
                    if (trimmed.length() > 0) {
                        return TokenType.of(0, trimmed);
                    }
                }
                TokenType tag = nextToken();
                if (tag.getCode() == 13) {
                    return readCdata();
                }
                return tag;
            }
            if (current == '&') {
                if (reader.matchAhead(literals[10], true)) {
                    textBuffer.append('<');
                } else if (reader.matchAhead(literals[7], true)) {
                    textBuffer.append('&');
                } else if (reader.matchAhead(literals[0], true)) {
                    textBuffer.append('>');
                } else if (reader.matchAhead(literals[8], true)) {
                    textBuffer.append('"');
                } else if (reader.matchAhead(literals[3], true)) {
                    textBuffer.append('\'');
                } else {
                    textBuffer.append(current);
                    if (_g == null) textBuffer.append(current);
                }
            } else {
                textBuffer.append(current);
            }
            current = advance();
        }
    }

    public void skipComment() {
        TextUtil[] _guards = Node2.getGuards();
        int phase = 0;
        TextUtil[] _g = _guards;
        while (true) {
            if (eof) {
                if (_g != null) return;
            }
            if (phase == 0) {
                if (current == '-') {
                    phase = 1;
                }
                current = advance();
                continue;
            }
            if (phase == 1) {
                if (current == '-') {
                    phase = 2;
                    if (_g == null) phase = 0;
                } else {
                    phase = 0;
                }
                current = advance();
                continue;
            }
            if (phase == 2) {
                if (current == '>') {
                    current = advance();
                    return;
                }
                phase = 1;
                current = advance();
            }
        }
    }

    public TokenType nextToken() {
        if (pending.empty()) return lexToken();
        return pending.pop();
    }

    public TokenType nextRawToken() {
        if (pending.empty()) return lexRawToken();
        return pending.pop();
    }

    public void unread(TokenType token) {
        pending.push(token);
    }

    private char advance() {
        char c = readRawChar();
        lookback.push(c);
        return c;
    }

    // Mode 0 reads single bytes, mode 1 decodes UTF-8.
    private char readRawChar() {
        if (eof) return ' ';
        try {
            byte b1 = reader.readByte();
            if (state == 0) return (char) (b1 & 0xFF);
            if (state != 1) return ' ';
            if ((b1 & 0x80) == 0) return (char) b1;
            byte b2 = reader.readByte();
            if ((b1 & 0xE0) == 0xC0) {
                return (char) (((b1 & 0x1F) << 6) | (b2 & 0x3F));
            }
            byte b3 = reader.readByte();
            if ((b1 & 0xF0) == 0xE0) {
                return (char) (((b1 & 0x0F) << 12) | ((b2 & 0x3F) << 6) | (b3 & 0x3F));
            }
            byte b4 = reader.readByte();
            return (char) (((b1 & 0x07) << 18) | ((b2 & 0x3F) << 12) | ((b3 & 0x3F) << 6) | (b4 & 0x3F));
        } catch (Exception caught) {
            eof = true;
            return ' ';
        }
    }

    private TokenType lexToken() {
        TextUtil[] _guards = Node2.getGuards();
        if (eof) return TokenType.EOF;
        tokenBuffer.delete(0, tokenBuffer.length());
        while (!eof && Character.isWhitespace(current)) {
            current = advance();
        }
        reader.unread();
        switch ((int) current) {
        case 60:
            if (reader.matchAhead(literals[6], true)) {
                current = advance();
                return TokenType.SCRIPT_OPEN;
            }
            if (reader.matchAhead(literals[4], true)) {
                current = advance();
                return TokenType.STYLE_OPEN;
            }
            if (reader.matchAhead("", true)) {
                current = advance();
                return TokenType.DOCTYPE_OPEN;
            }
            if (reader.matchAhead("", true)) {
                current = advance();
                return TokenType.TAG_CLOSE_OPEN;
            }
            if (reader.matchAhead("", true)) {
                current = advance();
                return TokenType.COMMENT_OPEN;
            }
            current = advance();
            return TokenType.LESS_THAN;
        case 62: current = advance(); return TokenType.GREATER_THAN;
        case 47:
            current = advance();
            if (current == '>') { current = advance(); return TokenType.SLASH_GREATER; }
            return TokenType.of(40, "");
        case 61: current = advance(); return TokenType.EQUALS;
        case 63:
            current = advance();
            if (current == '>') { current = advance(); return TokenType.QUESTION_GREATER; }
            return TokenType.of(40, "");
        case 34:
        case 39: {
            char quote = current;
            current = advance();
            while (current != quote && !eof) {
                if (current == '&') {
                    if (reader.matchAhead(literals[13], true)) {
                        tokenBuffer.append('<');
                    }
                    else if (reader.matchAhead(literals[5], true)) {
                        tokenBuffer.append('&');
                    }
                    else if (reader.matchAhead(literals[11], true)) {
                        tokenBuffer.append('>');
                    }
                    else if (reader.matchAhead(literals[2], true)) {
                        tokenBuffer.append('"');
                    }
                    else if (reader.matchAhead(literals[15], true)) {
                        tokenBuffer.append('\'');
                    }
                    else {
                        tokenBuffer.append(current);
                        if (_guards == null) tokenBuffer.append(current);
                    }
                }
                else {
                    tokenBuffer.append(current);
                }
                current = advance();
            }
            current = advance();
            return TokenType.of(2, tokenBuffer.toString());
        }
        default:
            if (isTagStart(current)) {
                while (isTagNameChar(current)) {
                    tokenBuffer.append(current);
                    current = advance();
                }
                return TokenType.of(1, tokenBuffer.toString());
            }
            if (Character.isDigit(current)) {
                while (Character.isDigit(current) || current == '.') {
                    tokenBuffer.append(current);
                    current = advance();
                }
                return TokenType.of(1, tokenBuffer.toString());
            }
            tokenBuffer.append(current);
            current = advance();
            return TokenType.of(40, tokenBuffer.toString());
        }
    }

    private boolean isTagStart(char c) {
        if (Character.isLetter(c)) return true;
        if (c == '_') return true;
        if (c == ':') return true;
        if (c == '[') return true;
        return false;
    }

    private boolean isTagNameChar(char c) {
        if (Character.isLetterOrDigit(c)) return true;
        if (c == '.') return true;
        if (c == '-') return true;
        if (c == '_') return true;
        if (c == ':') return true;
        if (c == '[' || c == ']') return true;
        return false;
    }

    private TokenType readCdata() {
        TextUtil[] _guards = Node2.getGuards();
        cdataBuffer.delete(0, cdataBuffer.length());
        int phase = 0;
        TextUtil[] _g = _guards;
        while (true) {
            if (eof) {
                return TokenType.of(0, cdataBuffer.toString());
            }
            if (phase == 0) {
                if (current == ']') {
                    phase = 1;
                    if (_g == null) cdataBuffer.append(current);
                } else {
                    cdataBuffer.append(current);
                }
                current = advance();
                continue;
            }
            if (phase == 1) {
                if (current == ']') {
                    phase = 2;
                    if (_g == null) { cdataBuffer.append(']'); cdataBuffer.append(current); phase = 0; }
                } else {
                    cdataBuffer.append(']');
                    cdataBuffer.append(current);
                    phase = 0;
                }
                current = advance();
                continue;
            }
            if (phase == 2) {
                if (current == '>') {
                    current = advance();
                    return TokenType.of(0, cdataBuffer.toString());
                }
                cdataBuffer.append(']');
                phase = 1;
                current = advance();
            }
        }
    }

    private TokenType lexRawToken() {
        TextUtil[] _guards = Node2.getGuards();
        if (eof) return TokenType.EOF;
        tokenBuffer.delete(0, tokenBuffer.length());
        while (!eof && Character.isWhitespace(current)) {
            current = advance();
        }
        reader.unread();
        // An opening bracket is closed by its matching bracket, any other delimiter by itself.
        int delimiter = current;
        if (delimiter == 40) delimiter = 41;
        else if (delimiter == 91) delimiter = 93;
        else if (delimiter == 123) delimiter = 125;
        current = advance();
        while (current != delimiter && !eof) {
            if (current == '&') {
                if (reader.matchAhead(literals[13], true)) {
                    tokenBuffer.append('<');
                }
                else if (reader.matchAhead(literals[5], true)) {
                    tokenBuffer.append('&');
                }
                else if (reader.matchAhead(literals[11], true)) {
                    tokenBuffer.append('>');
                }
                else if (reader.matchAhead(literals[2], true)) {
                    tokenBuffer.append('"');
                }
                else if (reader.matchAhead(literals[15], true)) {
                    tokenBuffer.append('\'');
                }
                else {
                    tokenBuffer.append(current);
                    if (_guards == null) tokenBuffer.append(current);
                }
            }
            else {
                tokenBuffer.append(current);
            }
            current = advance();
        }
        current = advance();
        return TokenType.of(2, tokenBuffer.toString());
    }
}
