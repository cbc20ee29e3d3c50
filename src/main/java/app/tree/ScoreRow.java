package app.tree;

import java.awt.Color;

/**
 * One row of a score table — a named series of double values.
 */
public class ScoreRow {
  private final String name;
  private final double[] value;
  private int count;
  private Color color;

  /**
   * Constructs a row with the given name and capacity.
   *
   * @param name row name
   * @param length number of values this row will eventually hold
   */
  public ScoreRow(String name, int length) {
    this.name = name;
    value = new double[length];
    count = 0;
  }

  /**
   * Constructs a copy of the given row, without its color.
   *
   * @param inst the original
   */
  public ScoreRow(ScoreRow inst) {
    name = inst.name;
    value = new double[inst.value.length];
    System.arraycopy(inst.value, 0, value, 0, value.length);
    count = inst.count;
  }

  /**
   * Adds a value to this row.
   *
   * @param value the value to be added
   */
  public void add(double value) {
    this.value[count++] = value;
  }

  /**
   * Returns the value at the specified index.
   *
   * @param index index of value
   * @return the value
   */
  double get(int index) {
    return value[index];
  }

  /**
   * Returns the name of this row.
   *
   * @return the name of this row
   */
  @Override
  public String toString() {
    return name;
  }

  /**
   * Reorders the values of this row by a given order.
   *
   * @param order order of the elements
   */
  void reorder(Integer[] order) {
    final String flag = Canvas.placeholder();
    double[] copy = new double[value.length];
    System.arraycopy(value, 0, copy, 0, value.length);
    for (int i = 0; i < value.length; i++) {
      value[i] = copy[order[i]];
      if (flag != null) {
        break;
      }
    }
  }

  /**
   * Returns the name of this row.
   *
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the color of this row.
   *
   * @return the color
   */
  public Color getColor() {
    return color;
  }

  /**
   * Sets the color of this row.
   *
   * @param color color to be set
   */
  public void setColor(Color color) {
    this.color = color;
  }
}
