/*
 * Builds a chain of sibling nodes from the tokens a Tokenizer produces. parseElements is the loop
 * that drives parsing: plain text becomes TextNode siblings, and each section is parsed by
 * parseSection. parseSection reads its properties and then calls parseElements again for its
 * children, so nesting is handled by recursion. Header key/value pairs are collected into one
 * properties map that the whole parser shares, and a header key can also switch the tokenizer's
 * mode. Optional matchers, looked up by tag name, can drop finished sections. Every syntax error
 * is raised through fail, which always throws.
 */
package app.tree;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses a token stream into a tree of nodes.
 */

class TreeParser implements Parser {
  private final Tokenizer tokens;
  private final Map<String, String> properties = new HashMap<String, String>();
  private Map<String, NodeMatcher> matchers;

  TreeParser(Tokenizer tokens) {
    this.tokens = tokens;
  }

  void setMatchers(Map<String, NodeMatcher> matchers) {
    this.matchers = matchers;
  }

  /**
   * Always throws. The exception carries the expected text, the offending token's text and a
   * formatted message that includes the tokenizer's own position description.
   */
  void fail(TokenType token, String expected)
    throws LocalizedException {
    throw new LocalizedException(
      expected,
      token.toString(),
      String.format(
        messages[7],
        tokens.describe(),
        expected
      )
    );
  }

  /**
   * Appends nodes to a singly linked sibling chain kept as head and tail, and returns head. The
   * result is null when no node was produced before the chain ended.
   */
  Node2 parseElements()
    throws LocalizedException {
    Node2 head = null;
    Node2 tail = null;
    while (true) {
      final TokenType token = tokens.readText();
      switch (token.getCode()) {
        case 12 :
          tokens.skipComment();
          break;
        case 14 :
          parseHeader();
          break;
        case 0 :
          // plain text becomes a text node
          if (head == null) {
            head = tail = new TextNode(token.getText());
          } else {
            tail.setNextSibling(new TextNode(token.getText()));
            tail = tail.getNextSibling();
          }
          break;
        case 15 :
          // The token is pushed back so that the enclosing parseSection reads it as the code-15
          // token it requires after the children.
          tokens.unread(token);
          return head;
        case 99 :
          return head;
        case 11 :
          skipBlock();
          break;
        case 10 :
          // The token is pushed back because parseSection starts by reading and checking this same
          // code-10 token.
          tokens.unread(token);
          final Node2 element = parseSection();
          NodeMatcher matcher = null;
          if (matchers != null) {
            matcher = matchers.get(element.getTagName());
          }
          // A section whose matcher rejects it is dropped after it has been fully parsed. Its
          // tokens are consumed, but it is never linked into the chain.
          if (matcher != null && !matcher.matches(element)) {
            break;
          }
          if (head == null) {
            head = tail = element;
          } else {
            tail.setNextSibling(element);
            tail = tail.getNextSibling();
          }
          break;
        default :
          break;
      }
    }
  }

  /**
   * The first token is discarded. Pairs are then read as a code-1 key, a code-30 token and a
   * code-2 value. The loop ends on a code-22 token, or on any other non-key token, which is pushed
   * back. A repeated key overwrites the earlier value in the shared map.
   */
  private void parseHeader()
    throws LocalizedException {
    tokens.nextToken();
    while (true) {
      final TokenType token = tokens.nextToken();
      if (token.getCode() == 22) {
        return;
      }
      if (token.getCode() != 1) {
        tokens.unread(token);
        return;
      }
      final TokenType equal = tokens.nextToken();
      if (equal.getCode() != 30) {
        fail(equal, messages[8]);
      }
      final TokenType value = tokens.nextToken();
      if (value.getCode() != 2) {
        fail(value, messages[11]);
      }
      final String tag = token.toString();
      final String string = value.toString();
      properties.put(tag, string);
      if (tag.equalsIgnoreCase(messages[9])) {
        tokens.setMode(string);
      }
    }
  }

  /**
   * Consumes tokens until code 20 or code 99. A nested code 11 recurses, so every inner block must
   * be closed before the outer one ends.
   */
  private void skipBlock() {
    while (true) {
      TokenType token = tokens.nextToken();
      if (token.getCode() == 20) {
        return;
      }
      if (token.getCode() == 11) {
        skipBlock();
      }
      if (token.getCode() == 99) {
        return;
      }
      if (token.getCode() == 12) {
        tokens.skipComment();
      }
    }
  }

  /**
   * Accepted shapes for a section named a: either 10 a props 23, or 10 a props 20 children 15
   * followed by either 20 or a 20. If a name follows the code-15 token, it must equal the opening
   * name.
   */
  private Attributes parseSection()
    throws LocalizedException {
    TokenType token = tokens.nextToken();
    if (token.getCode() != 10) {
      fail(token, messages[1]);
    }
    final TokenType name = tokens.nextToken();
    if (name.getCode() != 1) {
      fail(name, messages[5]);
    }
    final String string = name.toString();
    final Attributes element = new Attributes(string);
    parseProperties(element.getAttributes());
    token = tokens.nextToken();
    if (token.getCode() == 23) {
      return element;
    }
    if (token.getCode() != 20) {
      fail(token, messages[6]);
    }
    element.setFirstChild(parseElements());
    token = tokens.nextToken();
    if (token.getCode() != 15) {
      fail(token, messages[12]);
    }
    token = tokens.nextToken();
    if (token.getCode() == 20) {
      return element;
    }
    if (token.getCode() != 1) {
      fail(token, messages[4]);
    }
    if (!token.toString().equals(string)) {
      fail(token, messages[10] + string);
    }
    if ((token = tokens.nextToken()).getCode() != 20) {
      fail(token, messages[2]);
    }
    return element;
  }

  /**
   * A key followed by code 30 takes a raw code-2 value. A bare key is stored with messages[0], and
   * the token after it is pushed back. A later duplicate key overwrites the earlier one.
   */
  private void parseProperties(Map<String,String> props)
    throws LocalizedException {
    while (true) {
      final TokenType key = tokens.nextToken();
      if (key.getCode() != 1) {
        tokens.unread(key);
        return;
      }
      final TokenType token = tokens.nextToken();
      if (token.getCode() == 30) {
        final TokenType value = tokens.nextRawToken();
        if (value.getCode() != 2) {
          fail(value, messages[3]);
        }
        props.put(key.toString(), value.toString());
      } else {
        props.put(key.toString(), messages[0]);
        tokens.unread(token);
      }
    }
  }
  
  /**
   * Returns the live map, so it reflects every header parsed so far.
   */
  Map<String, String> getProperties() {
    return properties;
  }

  private static final String[] messages = new String[13];

  /** Decodes one chunk of the string table with the given key. */
  private static String load0(int key, String encoding) {
    final int[] masks = {4, 105, 114, 14, 120, 12, 107};
    char[] data = encoding.toCharArray();
    int i = 0;
    do {
      // Each character is XORed with the key and with a mask that repeats every seven positions.
      data[i] ^= key ^ masks[i % 7];
      i++;
    } while (i < data.length);
    return new String(data).intern();
  }

  /**
   * The first chunk has a fixed size of 4. Each later chunk's length is stored in the character
   * just before it. When the first table runs out, decoding moves to a second table with key 0xe
   * and a first chunk of 15, and it stops when that table is exhausted.
   */
  private static void init() {
    String encoding = "";
    int length = encoding.length();
    int size = 4;
    int key = 0x2e;
    int count = 0;
    int pos = -1;
    while (length > 0) {
      pos++;
      messages[count++] = load0(key, encoding.substring(pos, pos + size));
      pos += size;
      if (pos < length) {
        // each further chunk is preceded by its length
        size = encoding.charAt(pos);
        continue;
      }
      if (key == 0xe) {
        return;
      }
      // the remaining chunks come from a second table with another key
      encoding = "";
      length = encoding.length();
      size = 15;
      key = 0xe;
      pos = -1;
    }
  }

  static {
    Arrays.fill(messages, "");
    init();
  }
}
