/*
 * Wraps a CellValue level together with a workspace, so that the entry's toString is the level's
 * description for that workspace. buildLevels returns the fixed sequence L0 to L5, optionally
 * preceded by ANY and followed by NA.
 */
package app.tree;

import java.util.Vector;

/**
 * An entry for selecting a CellValue level,
 * shown as the level's description for a workspace.
 */
public class LevelEntry {

  private final CellValue level;
  private final Workspace node;

  /**
   * The constructor is private, so entries are created only through buildLevels.
   */
  private LevelEntry(final CellValue level, final Workspace node) {
    this.level = level;
    this.node = node;
  }

  public CellValue getLevel() {
    return level;
  }

  @Override
  public String toString() {
    return level.describe(node);
  }

  /**
   * For example, includeAny true and includeNA false gives 7 entries: ANY, then L0 to L5. With
   * both flags true it gives 8, ending with NA.
   */
  public static Vector<LevelEntry> buildLevels(final Workspace node,
                                               final boolean includeAny,
                                               final boolean includeNA) {
    Vector<LevelEntry> items = new Vector<LevelEntry>();
    if (includeAny) {
      items.add(new LevelEntry(CellValue.ANY, node));
    }
    items.add(new LevelEntry(CellValue.L0, node));
    items.add(new LevelEntry(CellValue.L1, node));
    items.add(new LevelEntry(CellValue.L2, node));
    items.add(new LevelEntry(CellValue.L3, node));
    items.add(new LevelEntry(CellValue.L4, node));
    items.add(new LevelEntry(CellValue.L5, node));
    if (includeNA) {
      items.add(new LevelEntry(CellValue.NA, node));
    }
    return items;
  }

  /**
   * Gives exactly the six levels L0 to L5, with neither ANY nor NA.
   */
  public static Vector<LevelEntry> defaultLevels(final Workspace node) {
    return buildLevels(node, false, false);
  }

}
