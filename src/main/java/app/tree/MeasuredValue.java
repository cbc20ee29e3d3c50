/*
 * Holds one result as either text or a number. Setting one side resets the other (text to null,
 * number to 0.0), and toString prints the text when it is non-null, else the formatted number.
 * Setters return this for chaining, and append maps a null Double to an empty text.
 */
package app.tree;

/**
 * A computed value, held either as text or as a number.
 */
public class MeasuredValue {

  public String text;
  public double number;

  public MeasuredValue setText(final String value) {
    this.text = value;
    this.number = 0.0;
    return this;
  }

  public MeasuredValue setNumber(final double value) {
    // A negative value is only logged. It is still stored below.
    if (value < 0) {
      DebugLog.logPair(negativeWarning, value);
    }
    this.text = null;
    this.number = value;
    return this;
  }

  /** Takes a number, or no value (an empty text) when there is none. */
  public MeasuredValue append(final Double value) {
    // The Double is unboxed only when non-null, so a missing value never throws here.
    return value == null ? setText("") : setNumber(value);
  }

  public MeasuredValue append(final String value) {
    return setText(value);
  }

  private static final String negativeWarning;

  static {
    char[] chars = "".toCharArray();
    int i = 0;
    if (chars.length > 0) do {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 19;
          break;
        case 1:
          mask = 33;
          break;
        case 2:
          mask = 63;
          break;
        case 3:
          mask = 21;
          break;
        case 4:
          mask = 126;
          break;
        case 5:
          mask = 119;
          break;
        default:
          mask = 54;
          break;
      }
      chars[i] = (char) (chars[i] ^ (73 ^ mask));
      i++;
    } while (i < chars.length);
    negativeWarning = new String(chars).intern();
  }

  @Override
  public String toString() {
    // Any non-null text, including one set by append(null), wins over the number.
    if (text != null) {
      return text;
    }
    return Formatter.format(this.number);
  }

}
