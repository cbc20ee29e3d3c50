package app.tree;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads input bytes from a file, a stream, a string or a byte array,
 * keeping track of the current line and column.
 */
public class SourceReader {
  private final ByteSource source;
  private final String name;
  private int markLine;
  private int line;
  private int column;
  private int markColumn;
  private int prevColumn;

  private SourceReader(String name, byte[] bytes) {
    this(name, new ByteSource(bytes));
  }

  private SourceReader(String name, InputStream stream) {
    this(name, new ByteSource(stream));
  }

  private SourceReader(String name, ByteSource source) {
     this.source = source;
     this.name = name;
     this.line = 1;
     this.markLine = 1;
     this.column = 1;
     this.markColumn = 1;
  }

  void unread() {
    markColumn = column - 1;
    markLine = line;
    if (markColumn < 0) {
      markColumn = prevColumn - 1;
      markLine--;
    }
  }

  String describePosition() {
    return String.format(messages[1], name, markLine, column);
  }

  byte readByte() throws IOException {
    final byte value = source.read();
    column++;
    if (value == '\n') {
      line++;
      prevColumn = column;
      column = 1;
    }
    return value;
  }

  boolean matchAhead(String prefix, boolean toss) {
    try {
      final int length = prefix.length();
      int i, j;
      for (i = 0; i < length; i++) {
        final byte current = source.peek(i),
              cmp = (byte) prefix.charAt(i);
        if (current != cmp) {
          return false;
        }
      }
      if (!toss) return true;
      for (i = 0, j = length; i < j; i++) {
        readByte();
      }
    } catch (IOException e) {
      return false;
    }
    return true;
  }

  /** Opens a reader on a file. */
  public static SourceReader open(File file)
    throws IOException {
    final InputStream stream = new FileInputStream(file);
    return new SourceReader(file.getName(), stream);
  }

  /** Creates a reader on a stream. */
  public static SourceReader fromStream(String name, InputStream stream) {
    return new SourceReader(name, stream);
  }

  /** Creates a reader on a string. */
  public static SourceReader fromString(String string) {
    return new SourceReader(messages[0], string.getBytes());
  }

  /** Creates a reader on a byte array. */
  static SourceReader fromBytes(byte[] bytes) 
  {
    return new SourceReader(messages[2], bytes);
  }

  void close() {
    if (source != null) {
      source.close();
    }
  }

  private static final String[] messages = new String[3];

  /** Decodes one chunk of the string table with the given key. */
  private static String load0(int key, String encoding) {
    final int[] masks = {125, 65, 123, 55, 115, 37, 122};
    char[] data = encoding.toCharArray();
    int i = 0;
    do {
      data[i] ^= key ^ masks[i % 7];
      i++;
    } while (i < data.length);
    return new String(data).intern();
  }

  private static void init() {
    final String encoding = "";
    final int length = encoding.length();
    int size = 7;
    int count = 0;
    int pos = -1;
    while (length > 0) {
      pos++;
      messages[count++] = load0(0x12, encoding.substring(pos, pos + size));
      pos += size;
      if (pos >= length) {
        return;
      }
      // each further chunk is preceded by its length
      size = encoding.charAt(pos);
    }
  }

  static {
    Arrays.fill(messages, "");
    init();
  }
}
