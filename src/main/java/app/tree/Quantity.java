/*
 * Represents an amount on a workspace's scale as a level from the workspace's controller, an exact
 * number, or both. Factories build instances from an index or a number, and fromDouble reuses
 * cached objects keyed by the number rounded to three significant digits. A non-negative number
 * takes precedence over the level's weight when a value is read. Display and comparison switch on
 * the workspace's primary mode, which uses level ranks instead of values.
 */
package app.tree;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Quantity {

  public static final MathContext mathContext;
  /**
   * Static, so one map serves every workspace; fromDouble overwrites an entry whenever the stored
   * quantity's exact number differs from the one requested.
   */
  private static final Map<BigDecimal, Quantity> cache;
  private final Level value;
  /**
   * A negative number (-1.0 from the public constructor with a level) means no explicit amount, so
   * getDoubleValue falls back to the level's weight.
   */
  private final double number;
  private boolean special;

  private static String prefix;

  /**
   * Filled by the static block: index 0 is resolved for the special display text, and indexes 1 to
   * 4 are property names used by write.
   */
  private static final String[] lookup;
  static {
    String[] strings = new String[5];
    Arrays.fill(strings, "");
    int index = 0;
    String encoded = "";
    int encodedLength = "".length();
    setPrefix((String) null);
    char chunk = 11;
    int start = -1;
    l1:
    while (encodedLength > 0) {
      int seed = 108;
      start++;
      String piece = encoded.substring(start, start + chunk);
      int prev = -1;
      while (true) {
        int mode = prev;
        int mode2 = prev;
        char[] cs = piece.toCharArray();
        int charCount = cs.length;
        int pos = 0;
        int end = charCount;
        char[] buffer = cs;
        int key = seed;
        int scanned;
        if (charCount <= 1) {
          scanned = 0;
        } else {
          scanned = 1;
        }
        while (true) {
          if (scanned != 0) {
            int endCopy = end;
            char[] bufferCopy = buffer;
            int keyCopy = key;
            end = endCopy;
            if (endCopy <= pos) {
              String text = new String(buffer).intern();
              int endAlias = end;
              switch (mode) {
                case 0:
                  strings[index++] = text;
                  if ((start += chunk) < encodedLength) {
                    chunk = encoded.charAt(start);
                    break;
                  }
                  break l1;
                default:
                  strings[index++] = text;
                  if ((start += chunk) < encodedLength) {
                    chunk = encoded.charAt(start);
                    continue l1;
                  }
                  encoded = "";
                  encodedLength = "".length();
                  chunk = 2;
                  start = -1;
                  break;
              }
              seed = 92;
              start++;
              piece = encoded.substring(start, start + chunk);
              prev = 0;
              break;
            }
            scanned = 0;
            continue;
          }
          int xorKey = key;
          char[] target = buffer;
          int at = pos;
          while (true) {
            char[] out = target;
            int outPos = at;
            int outKey = xorKey;
            char ch = target[at];
            int mask;
            switch (pos%7) {
              case 0: mask = 123; break;
              case 1: mask = 56; break;
              case 2: mask = 63; break;
              case 3: mask = 33; break;
              case 4: mask = 58; break;
              case 5: mask = 36; break;
              default: mask = 46;
            }
            out[outPos] = (char) (ch ^ (outKey ^ mask));
            pos++;
            if (key != 0) {
              scanned = 1;
              break;
            }
            xorKey = key;
            target = buffer;
            at = key;
          }
        }
      }
    }
    lookup = strings;
    mathContext = new MathContext(3);
    cache = new HashMap<BigDecimal, Quantity>();
  }

  public Quantity(Level level) {
    value = level;
    // A null level gives number 0, so the quantity reads as zero; a real level gives -1.0, which
    // defers to the level's weight.
    number = level == null ? 0 : -1.0;
  }

  public static Quantity zero() {
    return BlankQuantity.getInstance();
  }

  public static Quantity createSpecial() {
    Quantity quantity = new Quantity(null);
    quantity.setSpecial(true);
    return quantity;
  }

  public void setSpecial(boolean special) {
    this.special = special;
  }

  public static Quantity fromInt(Workspace ws, int index) {
    return ws.getController().getQuantity(index);
  }

  public static Quantity fromDouble(Workspace ws, double number) {
    String current = getPrefix();
    // new BigDecimal(double) takes the exact binary value, and rounding to three significant
    // digits makes the key, so 1234.5 and 1230.4 both map to 1.23E+3.
    BigDecimal decimal = new BigDecimal(number).round(Quantity.mathContext);
    String currentCopy = current;
    Quantity quantity = cache.get(decimal);

    // A cached entry is reused only when its exact number matches; asking for 1230.4 after 1234.5
    // builds a new quantity and replaces the entry under that key.
    if (quantity == null || quantity.number != number) {
      int index = ws.getController().indexOf(number);
      quantity = new Quantity(ws.getController().getLevel(index), number);
      cache.put(decimal, quantity);
    }

    Quantity quantity2 = quantity;
    // The prefix becomes an empty string while TextUtil has an active instance; write stops early
    // for a special quantity only while the prefix is null.
    if (TextUtil.getActive()!= null) {
      setPrefix("");
    }
    return quantity2;
  }

  public static Quantity of(Workspace ws, int index, double number) {
    return new Quantity(ws.getController().getLevel(index), number);
  }

  private Quantity(Level value, double number) {
    this.value = value;
    this.number = number;
  }

  public static double valueOrZero(Quantity quantity) {
    if (quantity == null) {
      return 0;
    }
    return quantity.getDoubleValue();
  }

  public static boolean isEmptyOrNull(Quantity quantity) {
    if (quantity == null) {
      return true;
    }
    return quantity.isEmpty();
  }

  public static boolean isSet(Quantity quantity) {
    return !isEmptyOrNull(quantity);
  }

  public static boolean isSpecialValue(Quantity quantity) {
    return quantity != null && quantity.special;
  }

  /**
   * Index and rank both read the same level field, and a missing level counts as 0.
   */
  public int getIndex() {
    if (value == null) {
      return 0;
    }
    return value.level;
  }

  public int getRank() {
    if (value == null) {
      return 0;
    }
    return value.level;
  }

  public double getRawValue() {
    return number;
  }

  /**
   * A quantity built with number 2.5 returns 2.5 whatever its level; one made by the public
   * constructor from a level of weight 4.0 returns 4.0.
   */
  public double getDoubleValue() {
    if (number >= 0.0) {
      return number;
    }
    if (value == null) {
      return 0;
    }
    return value.weight;
  }

  @Override
  public String toString() {
    if (isSpecial()) {
      return TextUtil.resolve(lookup[0]);
    }
    if (value == null) {
      return ScaleTable.levelName(0);
    }
    if (value.owner.isPrimaryMode()) {
      return ScaleTable.levelName(getRank());
    }
    if (number < 0.0) {
      return value.getLabel();
    }
    return HumanNumbers.formatCompact(number);
  }

  /** The quantity as it is shown (its toString), which a written profile compares its rules' quantities by. */
  public String getText() {
    return toString();
  }

  /** The quantity's level (its rank), which the timetable compares and prices items by. */
  public int intValue() {
    return getRank();
  }

  public String formatValue() {
    if (value == null) {
      return String.valueOf(0);
    }
    if (value.owner.isPrimaryMode()) {
      return toString();
    }
    return String.valueOf(getDoubleValue());
  }

  public void write(JsonWriter writer) {
    // Writes the level under lookup[4], and the number under lookup[1] only when it is
    // non-negative; a special quantity first writes markers -2 and -1, and while the prefix is
    // null it writes nothing more.
    String current = getPrefix();
    if (special) {
      String[] labels = lookup;
      writer.intProperty(labels[2], -2);
      writer.intProperty(labels[3], -1);
      if (current == null) {
        return;
      }
    }
    writer.intProperty(lookup[4], value == null ? 0 : value.level);
    if (number >= 0.0) {
      writer.doubleProperty(lookup[1], number);
    }
  }

  public static Quantity max(Workspace ws, Quantity quantity, Quantity quantity2) {
    if (quantity == null) {
      return quantity2;
    }
    if (quantity2 == null) {
      return quantity;
    }
    // Primary mode compares ranks and otherwise values; on a tie the second argument is returned.
    if (ws.isPrimaryMode()) {
      return quantity.getRank() > quantity2.getRank() ? quantity : quantity2;
    }
    return quantity.getDoubleValue() > quantity2.getDoubleValue() ? quantity : quantity2;
  }

  public static Quantity sum(Workspace ws, Quantity quantity, Quantity quantity2) {
    // In primary mode a sum takes the larger level instead of adding. A null or zero operand
    // returns the other one unchanged, so two nulls give null; 1.5 plus 2.25 goes through
    // fromDouble(ws, 3.75) and may come back as a cached instance.
    if (ws.isPrimaryMode()) {
      return max(ws, quantity, quantity2);
    }
    if (quantity == null || quantity.getDoubleValue() == 0.0) {
      return quantity2;
    }
    if (quantity2 == null || quantity2.getDoubleValue() == 0.0) {
      return quantity;
    }
    return fromDouble(ws, quantity.getDoubleValue() + quantity2.getDoubleValue());
  }

  public boolean isEmpty() {
    return false;
  }

  public boolean isSpecial() {
    return special;
  }

  public static boolean isPositive(Quantity quantity) {
    if (quantity == null) {
      return false;
    }
    if (quantity.getDoubleValue() > 0.0) {
      return true;
    }
    return false;
  }

  public static void setPrefix(String prefix) {
    Quantity.prefix = prefix;
  }

  public static String getPrefix() {
    return prefix;
  }

  /** The level of the quantity on the scale. */
  public int getLevel() {
    return getRank();
  }

  public double amount() {
    return getDoubleValue();
  }
}
