/*
 * A quantity with no level that reports zero for index, rank and value and shows as an empty
 * string. Unlike BlankQuantity it is not empty, because isEmpty is inherited and returns false.
 * Its write method emits two integer properties, both zero, under names held in strings.
 */
package app.tree;

import java.util.Arrays;

class ZeroQuantity extends Quantity {
  /**
   * Two property names, set once by the static block and read only by write.
   */
  private static final String[] strings;


  public ZeroQuantity(Workspace ws) {
    // Passing no level means inherited methods not overridden here, such as formatValue, take
    // their zero case and return "0".
    super(null);
  }

  @Override
  public int getIndex() {
    return 0;
  }

  @Override
  public int getRank() {
    return 0;
  }

  @Override
  public double getRawValue() {
    return 0;
  }

  @Override
  public double getDoubleValue() {
    return 0;
  }

  @Override
  public String toString() {
    return "";
  }

  @Override
  public void write(JsonWriter writer) {
    String[] strings = ZeroQuantity.strings;
    // Writes 0 under both names, where the base class would write the level and, only when it is
    // non-negative, the number.
    writer.intProperty(strings[0], 0);
    writer.intProperty(strings[1], 0);
  }

  static {
    String[] values = new String[2];
    Arrays.fill(values, "");
    int index = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunk = 2;
    int start = -1;
    l1:
    while (encodedLength > 0) {
      start++;
      char[] cs = encoded.substring(start, start + chunk).toCharArray();
      int charCount = cs.length;
      int pos = 0;
      int end = charCount;
      char[] buffer = cs;
      int key = 7;
      int scanned;
      if (charCount <= 1) {
        scanned = 0;
      } else {
        scanned = 1;
      }
      while (true) {
        if (scanned == 0) {
          int xorKey = key;
          char[] target = buffer;
          int at = pos;
          while (true) {
            char[] out = target;
            int outPos = at;
            int outKey = xorKey;
            char ch = target[at];
            int mask;
            switch (pos % 7) {
              case 0: mask = 3; break;
              case 1: mask = 81; break;
              case 2: mask = 37; break;
              case 3: mask = 78; break;
              case 4: mask = 74; break;
              case 5: mask = 20; break;
              default: mask = 74;
            }
            out[outPos] = (char) (ch ^ (outKey ^ mask));
            pos++;
            if (key != 0) {
              break;
            }
            xorKey = key;
            target = buffer;
            at = key;
          }
          scanned = 1;
          continue;
        }
        int endCopy = end;
        char[] bufferCopy = buffer;
        int keyCopy = key;
        end = endCopy;
        if (endCopy <= pos) {
          String text = new String(buffer).intern();
          int endAlias = end;
          values[index++] = text;
          if ((start += chunk) < encodedLength) {
            chunk = encoded.charAt(start);
            break;
          }
          break l1;
        }
        scanned = 0;
      }
    }
    strings = values;
  }
}
