package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of score rows.
 */
public class ScoreTable {
  private List<ScoreRow> row = new ArrayList<ScoreRow>();
  private final ColorCycle colorCycle = new ColorCycle();

  /**
   * Returns the number of rows in this table.
   *
   * @return number of rows in this table
   */
  public int size() {
    return row.size();
  }

  /**
   * Adds a row to this table, giving it the next color if it has none.
   *
   * @param stats object containing score values
   */
  public void add(ScoreRow stats) {
    if (stats.getColor() == null) {
      stats.setColor(colorCycle.next());
    }
    row.add(stats);
  }

  /**
   * Returns the ith row of this table.
   *
   * @param i specifies a row
   * @return the specified row
   */
  public ScoreRow get(int i) {
    return row.get(i);
  }
}
