package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Records value changes and manages reconciliation when items are removed.
 */
public class ValueHistory {

  private final ValueList         source;
  private final Map<Adjustment, Slot> current;
  private final Map<Adjustment, Slot> saved = new HashMap();
  private boolean dirty = false;
  private boolean savedDirty = false;

  public ValueHistory(ValueList source) {
    this.current = new HashMap<Adjustment, Slot>();
    this.source = source;
  }

  /**
   * Commits the current buffer to the saved state.
   */
  public void commit() {
    saved.clear();
    saved.putAll(current);
    savedDirty = dirty;
  }

  /**
   * Rolls back to the last saved state.
   */
  public void rollback() {
    current.clear();
    current.putAll(saved);
    dirty = savedDirty;
  }

  public Slot lookup(Adjustment adj) {
    if (adj == null) return null;
    return current.get(adj);
  }

  /** Stores a value for an adjustment. */
  public void put(Adjustment adj, Slot value) {
    if (adj == null) return;
    current.remove(adj); // remove stale mapping
    if (value == null) return;
    if (value == Slot.empty()) return;
    current.put(adj, value);
  }

  /** Redirects values from removed adjustments to a nearby one. */
  public void reconcile() {
    int globalflag = NodeGroup.getGlobalFlag();

    List<Adjustment> orphans = new ArrayList<Adjustment>();

    Iterator<Adjustment> iter = current.keySet().iterator();

    boolean z = false;
    boolean haveNext;

    // Collect adjustments that are no longer part of the source
    while (true) {
      if (iter.hasNext()) {
        Adjustment check = iter.next();
        z = source.contains(check);

        if (globalflag == 0) {
          haveNext = true;
          break;
        }

        if (!z) {
          orphans.add(check);
        }
        continue;
      }
      iter = orphans.iterator();
      haveNext = false;
      break;
    }

    while (true) {
      if (haveNext) {
        if (!z) {
          return;
        }
        Adjustment adj = iter.next();
        try {
          Slot value = current.get(adj);
          if (Slot.isNoneOrNull(value)) return;

          Adjustment nearby = source.findAtLeast(adj.getValue());
          if (nearby == null) return;
          if (Slot.isNoneOrNull(current.get(nearby))) {
            current.put(nearby, value);
          }
        } finally {
          current.remove(adj);
        }

        if (globalflag == 0) {
          return;
        }

        haveNext = false;
        continue;
      }
      z = iter.hasNext();
      haveNext = true;
    }
  }

  boolean isDirty() {
    return dirty;
  }

  public void setDirty(boolean z) {
    dirty = z;
  }

}
