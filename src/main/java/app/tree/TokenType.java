package app.tree;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TokenType implements Token {
  private final int code;
  private final String text;

  static final TokenType LESS_THAN;
  static final TokenType DOCTYPE_OPEN;
  static final TokenType SCRIPT_OPEN;
  static final TokenType STYLE_OPEN;
  static final TokenType TAG_CLOSE_OPEN;
  static final TokenType COMMENT_OPEN;
  static final TokenType GREATER_THAN;
  static final TokenType QUESTION_GREATER;
  static final TokenType SLASH_GREATER;
  static final TokenType EQUALS;
  static final TokenType EOF;
  static final TokenType CONTENT;

  private static final Map<String, TokenType> interned;

  // The token texts are stored encoded and decoded here.
  static {
    String[] decoded = new String[9];
    Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char pieceLength = '\u0004';
    int pos = -1;
    int key = 60;
    boolean secondPart = false;
    while (packedLength > 0) {
      pos++;
      char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
      int n = 0;
      do {
        int mask;
        switch (n % 7) {
          case 0: mask = 122; break;
          case 1: mask = 98; break;
          case 2: mask = 10; break;
          case 3: mask = 97; break;
          case 4: mask = 116; break;
          case 5: mask = 22; break;
          default: mask = 4; break;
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
      pieceLength = '\u0003';
      pos = -1;
      key = 97;
      secondPart = true;
    }
    LESS_THAN = new TokenType(10, "");
    DOCTYPE_OPEN = new TokenType(11, decoded[3]);
    SCRIPT_OPEN = new TokenType(12, decoded[0]);
    STYLE_OPEN = new TokenType(13, decoded[2]);
    TAG_CLOSE_OPEN = new TokenType(14, decoded[4]);
    COMMENT_OPEN = new TokenType(15, decoded[6]);
    GREATER_THAN = new TokenType(20, "");
    QUESTION_GREATER = new TokenType(22, decoded[5]);
    SLASH_GREATER = new TokenType(23, decoded[8]);
    EQUALS = new TokenType(30, "");
    EOF = new TokenType(99, decoded[1]);
    CONTENT = new TokenType(21, decoded[7]);
    interned = new HashMap<String, TokenType>();
  }

  private TokenType(int code, String text) {
    this.code = code;
    this.text = text;
  }

  public int getCode() {
    return code;
  }

  public String getText() {
    return text;
  }

  public String toString() {
    return text;
  }

  // Returns the shared instance for a code; names (code 1) are interned by text.
  static TokenType of(int code, String text) {
    switch (code) {
      case 1:
        TokenType cached = interned.get(text);
        if (cached == null) { cached = new TokenType(code, text); interned.put(text, cached); }
        return cached;
      case 10: return LESS_THAN;
      case 11: return DOCTYPE_OPEN;
      case 12: return SCRIPT_OPEN;
      case 13: return STYLE_OPEN;
      case 14: return TAG_CLOSE_OPEN;
      case 15: return COMMENT_OPEN;
      case 20: return GREATER_THAN;
      case 21: return CONTENT;
      case 22: return QUESTION_GREATER;
      case 23: return SLASH_GREATER;
      case 30: return EQUALS;
      case 99: return EOF;
    }
    return new TokenType(code, text);
  }
}
