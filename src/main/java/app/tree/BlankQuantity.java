/*
 * An empty placeholder quantity, kept as one lazily made shared instance; every reading it
 * overrides reports zero or emptiness, and it writes nothing.
 */
package app.tree;

class BlankQuantity extends Quantity {

  private static Quantity instance;

  /**
   * Created on the first call; Quantity.zero hands out this same object.
   */
  public static Quantity getInstance() {
    if (instance == null) {
      instance = new BlankQuantity();
    }
    return instance;
  }

  private BlankQuantity() {
    super(null);
  }

  @Override
  public boolean isEmpty() {
    return true;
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
    return 0.0;
  }

  @Override
  public double getDoubleValue() {
    return 0.0;
  }

  @Override
  public String toString() {
    return " ";
  }

  @Override
  public void write(JsonWriter writer) {
  }
}
