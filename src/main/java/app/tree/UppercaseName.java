package app.tree;

/**
 * Registry entry whose display text is a fixed string in upper case.
 */
public class UppercaseName extends DefinitionRegistry {

  /**
   * Returns the string rendered in upper case.
   */
  @Override
  public String toString() {
    return TextUtil.applyCase(label, TextCase.Upper);
  }

  private static final String label;

  static {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    // Each char is XORed with a key and a 7-entry cycle
    if (chars.length > 0) do {
      int step = switch (index % 7) {
        case 0 -> 85;
        case 1 -> 98;
        case 2 -> 38;
        case 3 -> 54;
        case 4 -> 3;
        case 5 -> 84;
        default -> 7;
      };
      chars[index] = (char) (chars[index] ^ (109 ^ step));
      index++;
    } while (index < length);
    label = new String(chars).intern();
  }

}
