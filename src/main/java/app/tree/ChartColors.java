package app.tree;

import java.awt.Color;
import java.util.Arrays;

/**
 * Color constants and the texts built from them.
 */
public class ChartColors {

  public static final Color redColor = Color.RED;
  public static final Color lightBlue = new Color(0x99, 0xCC, 0xFF);
  public static final Color blueColor = new Color(0x64, 0x64, 0xFF);
  public static final Color greenColor = Color.GREEN;
  public static final Color failColor = Color.red;
  public static final Color warnColor = new Color(0xff, 0xaa, 0xaa);
  public static final Color neutralColor = new Color(0xf0, 0xf0, 0xf0);

  // Built once on first use
  private static String cachedLegend = null;
  private static String cachedSummary = null;

  static String buildLegend() {
    if (cachedLegend == null) {
      StringBuilder sb = new StringBuilder();
      sb.append(that[5]);
      sb.append(that[19]);
      appendColorEntry(sb, that[7], lightBlue);
      appendColorEntry(sb, that[4], blueColor);
      appendColorEntry(sb, that[0], greenColor);
      appendColorEntry(sb, that[1], failColor);
      appendColorEntry(sb, that[18], warnColor);
      appendColorEntry(sb, that[14], neutralColor);
      sb.append(that[15]);
      sb.append(that[13]);
      cachedLegend = sb.toString();
    }
    return cachedLegend;
  }

  static String buildSummary() {
    if (cachedSummary == null) {
      StringBuilder sb = new StringBuilder();
      sb.append(that[16]);
      sb.append(that[6]);
      appendColorEntry(sb, that[3], blueColor);
      appendColorEntry(sb, that[17], greenColor);
      appendColorEntry(sb, that[12], failColor);
      appendColorEntry(sb, that[9], neutralColor);
      sb.append(that[8]);
      sb.append(that[11]);
      cachedSummary = sb.toString();
    }
    return cachedSummary;
  }

  private static void appendColorEntry(
      StringBuilder sb, String label, Color c) {
    String hex = String.format(that[10],
        c.getRed(), c.getGreen(), c.getBlue());
    sb.append(String.format(that[2], hex, TextUtil.localize(label)));
  }

  private static final String[] that;

  static {
    String[] decoded = new String[20];
    Arrays.fill(decoded, "");
    int count = 0;
    String content = "";
    int contentLength = "".length();
    char partLength = '\u0006';
    int pos = -1;
    int key = 16;
    boolean firstBlock = true;
    // Each part is XORed with the key and a 7-entry cycle; the char after a part
    // gives the next part's length, and a second block with another key follows
    while (contentLength > 0) {
      pos++;
      char[] chars = content.substring(pos, pos + partLength).toCharArray();
      int length = chars.length;
      int index = 0;
      do {
        int step = switch (index % 7) {
          case 0 -> 9;
          case 1 -> 47;
          case 2 -> 98;
          case 3 -> 10;
          case 4 -> 20;
          case 5 -> 84;
          default -> 5;
        };
        chars[index] = (char) (chars[index] ^ (key ^ step));
        index++;
      } while (index < length);
      decoded[count++] = new String(chars).intern();
      if ((pos += partLength) < contentLength) {
        partLength = content.charAt(pos);
        continue;
      }
      if (firstBlock) {
        content = "";
        contentLength = "".length();
        partLength = '\t';
        pos = -1;
        key = 70;
        firstBlock = false;
        continue;
      }
      break;
    }
    that = decoded;
  }

}
