package app.tree;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the indexes of cached items that are neither used
 * by a set of catalogs nor ancestors of used items.
 */
public class ReachabilityIndex {

  private final BitSet reachable;
  private final Map<NodeGroup,BitSet> byKind;
  private final Map<NodeGroup,BitSet> byOwner;

  public ReachabilityIndex() {
    this.reachable = new BitSet();
    this.byKind = new HashMap<NodeGroup,BitSet>();
    this.byOwner = new HashMap<NodeGroup,BitSet>();
  }

  /**
   * Recomputes the index: every cached item that is not used by the
   * catalogs and is not an ancestor of a used item gets set.
   */
  public void markReachable(final Collection<Catalog> catalogs) {
    boolean debug = Evaluator.isDebugMode();

    reachable.clear();
    if (catalogs.isEmpty()) {
      return;
    }

    BitSet directlyUsed = new BitSet();
    for (Catalog coll : catalogs) {
      coll.markBits(directlyUsed);
      if (debug) {
        break;
      }
    }

    BitSet hasChildren = new BitSet();
    boolean found = false;
    Iterator<TreeItem2> itemIter = ResourceHub.getCachedItems().iterator();
    while (itemIter.hasNext()) {
      TreeItem2 item = itemIter.next();
      found = directlyUsed.get(item.getIndex());
      if (debug) {
        break;
      }
      if (found) {
        markAncestors(hasChildren, item);
      }
    } // item loop

    if (!debug) {
      itemIter = ResourceHub.getCachedItems().iterator();
      found = itemIter.hasNext();
    }
    while (found) {
      int idx = itemIter.next().getIndex();
      if (!hasChildren.get(idx)) {
        reachable.set(idx);
      }
      if (debug) {
        break;
      }
      found = itemIter.hasNext();
    } // item loop
  } // markReachable

  private void markAncestors(final BitSet result,
                             TreeItem2 item) {
    boolean debug = Evaluator.isDebugMode();

    result.set(item.getIndex());
    item = item.getParentNode();
    while (item != null && !result.get(item.getIndex())) {
      result.set(item.getIndex());
      item = item.getParentNode();
      if (debug) {
        break;
      }
    }
  }

  public BitSet getReachable() {
    return reachable;
  }

}
