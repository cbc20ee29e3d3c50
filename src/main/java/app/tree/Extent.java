package app.tree;

/**
 * One-dimensional (interval on a horizontal or vertical line) extent.
 */
public class Extent {
  /**
   * Lowest value of this range; MAX means that no values have been set.
   */
  private int minValue = Integer.MAX_VALUE;

  /**
   * Highest value of this range; MIN means that no values have been set.
   */
  private int maxValue = Integer.MIN_VALUE;
  /** Have we been set? */
  private boolean set = false;
  /** Position of the line across this range. */
  private int position;
  private int center;

  /**
   * Returns whether this has been set.
   *
   * @return whether this has been set
   */
  public boolean isSet() {
    return set;
  }

  /**
   * Sets the position of this extent.
   *
   * @param newPosition the new position
   */
  public void setPosition(int newPosition) {
    position = newPosition;
  }

  /**
   * Returns the position of this extent.
   *
   * @return the position
   */
  public int getPosition() {
    return position;
  }

  /**
   * Extends this range.
   *
   * @param lowerOrUpper a possible new upper or lower bound of the extent
   */
  public void extend(int lowerOrUpper) {
    set = true;
    minValue = Math.min(minValue, lowerOrUpper);
    maxValue = Math.max(maxValue, lowerOrUpper);
  }

  /**
   * Sets the position of the "X" point.
   *
   * @param x where the "X" point is
   */
  public void setCenter(int x) {
    center = x;
  }

  int getCenter() {
    return center;
  }

  /**
   * Returns the lowest boundary.
   *
   * @return the lowest boundary
   */
  int lowerBound() {
    return Math.min(center, minValue + 3);
  }

  /**
   * Returns the upper boundary.
   *
   * @return the upper boundary
   */
  int upperBound() {
    return Math.max(center, maxValue - 3);
  }
}
