/*
 * Collapses the items of an ItemFilter2 into fewer items by regrouping each item's axis key
 * through a key-to-key remap, then wraps the result in a new ItemFilter2 built from the same
 * workspace and the original's config. merge returns the original filter while remap is null, and
 * stores its result in merged so later calls return that same object. For each regrouped item,
 * addChanges seeds a fresh ScoreContext from it, and mergeChanges folds later items with the same
 * module, key and target axis into that context.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RowMerger {

  private final Workspace context;

  private final MainWindow2 source;

  private final ItemFilter2 original;

  /**
   * Maps an item's axis key to the axis it is grouped under; while null, merge hands back the
   * original filter unchanged.
   */
  private Map<CatalogKey, CatalogKey> remap;

  /**
   * Set by the first full merge; once set, merge returns it without recomputing, so remap changes
   * made afterwards have no effect.
   */
  private ItemFilter2 merged;

  public RowMerger(Workspace ctx, MainWindow2 src, ItemFilter2 original) {
    this.context = ctx;
    this.source = src;
    this.original = original;
  }

  public Workspace getContext() {
    return this.context;
  }

  MainWindow2 getSource() {
    return this.source;
  }

  public ItemFilter2 merge() {
    boolean pack = CandidateSolver.isUnchecked();
    if (this.remap == null)
      return this.original;
    if (this.merged != null)
      return this.merged;
    // addChanges and mergeChanges walk Record.SENTINEL first, then every buffer item of the
    // workspace.
    Record stats = Record.SENTINEL;
    List<Record> rows = new ArrayList<>();
    rows.add(stats);
    rows.addAll(this.context.getBuffers().getAllItems());
    // Keyed by (module, key, axis); its values become the items of the merged filter.
    TripleKeyMap<ModuleNode, ThreatEntry, CatalogKey, Item> index = new TripleKeyMap<>();
    Item[] verify = this.original.getItems();
    for (Item row : verify) {
      CatalogKey key = row.getAxis();
      CatalogKey value = this.remap.get(key);
      // With pack true, items whose axis has no remap entry are skipped; with pack false every
      // item enters this block.
      if (value != null || !pack) {
        // Reference comparison: an axis remapped to itself is indexed as-is under its own key, and
        // with pack true needs no further merging.
        if (value == key) {
          index.put(row.getModule(), row.getKey(), key, row);
          if (pack)
            continue;
        }
        ScoreContext destination = (ScoreContext) index.get(row.getModule(), row.getKey(),
            value);
        // The first item reaching a (module, key, target axis) slot creates and stores a
        // ScoreContext, so later items with the same triple take the else branch and merge into
        // it.
        if (destination == null) {
          ScoreContext created = new ScoreContext(row.getModule(), row.getKey(), value);
          addChanges(created, row, rows);
          index.put(row.getModule(), row.getKey(), value, created);
          if (!pack)
            mergeChanges(destination, row, rows);
        } else {
          mergeChanges(destination, row, rows);
        }
      }
      // With pack false the loop stops after the first item.
      if (!pack)
        break;
    }
    Collection<Item> collection = index.values();
    Item[] itemValues = collection.toArray(new Item[collection.size()]);
    this.merged = new ItemFilter2(this.context, itemValues, this.original.getConfig());
    return this.merged;
  }

  /**
   * Copies each record's measure and quantity from row into destination; editable workspaces pass
   * the brush with a null alternate value, others the alternate value with a null brush.
   */
  private void addChanges(ScoreContext destination, Item row, List<Record> rows) {
    boolean pack = CandidateSolver.isUnchecked();
    for (Record column : rows) {
      if (this.context.isEditable()) {
        destination.set(column, row.getMeasure(column), row.getQuantity(column),
            row.getBrushFor(column), null);
        if (!pack)
          destination.set(column, row.getMeasure(column), row.getQuantity(column), null,
              row.getAlternateValueFor(column));
      } else {
        destination.set(column, row.getMeasure(column), row.getQuantity(column), null,
            row.getAlternateValueFor(column));
      }
      // With pack false only the first record is copied.
      if (!pack)
        break;
    }
  }

  /**
   * Per record, measures and quantities become the larger of destination's and row's values; in
   * editable workspaces brushes are joined with Fee.combine, and the second set call takes the
   * larger alternate value.
   */
  private void mergeChanges(ScoreContext destination, Item row, List<Record> rows) {
    boolean pack = CandidateSolver.isChecked();
    for (Record column : rows) {
      if (this.context.isEditable()) {
        destination.set(column,
            Measure.max(destination.getMeasure(column), row.getMeasure(column)),
            Quantity.max(this.context, destination.getQuantity(column), row.getQuantity(column)),
            Fee.combine(destination.getBrushFor(column), row.getBrushFor(column)), null);
        if (!pack)
          continue;
      }
      destination.set(column,
          Measure.max(destination.getMeasure(column), row.getMeasure(column)),
          Quantity.max(this.context, destination.getQuantity(column), row.getQuantity(column)), null,
          Quantity.max(this.context, destination.getAlternateValueFor(column), row.getAlternateValueFor(column)));
      // With pack true only the first record is merged.
      if (pack)
        break;
    }
  }
}
