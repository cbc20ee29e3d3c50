/*
 * Keeps one list of modules per catalog key, indexed by the key's getIndex, and fills the list of
 * the fixed scope key with the modules reachable from a root. index records the root, adds each
 * resolved link whose count for the scope is positive, then adds every downstream module. clear2
 * empties all lists and forgets the root. index never clears anything itself, so callers clear
 * between roots or the results pile up.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LinkIndex {

  private final CatalogKey scope;
  private ModuleNode current;
  private CatalogKey currentScope;
  /**
   * The array length is NameRegistry.count(), so every CatalogKey index used here must be below
   * it.
   */
  private final List<ModuleNode>[] buckets;

  public LinkIndex() {
    int mode =
      FlowGuard
        .active();

    // The scope is fixed at construction. Every index call, getCurrentBucket and containsInScope
    // use it.
    scope =
      NameRegistry
        .getNoneEntry();

    @SuppressWarnings(
      "unchecked"
    )
    List<ModuleNode>[] raw =
      new List[
        NameRegistry
          .count()
      ];

    for (
      int idx =
        0;
      idx <
        raw.length;
      idx++
    ) {
      raw[idx] =
        new ArrayList<>();

      if (
        mode ==
          0
      ) {
        break;
      }
    }

    buckets =
      raw;
  }

  public void clear2() {
    current =
      null;
    currentScope =
      null;

    int halt =
      FlowGuard
        .halted();

    for (
      List<ModuleNode> bucket :
        buckets
    ) {
      bucket
        .clear();

      if (
        halt !=
          0
      ) {
        break;
      }
    }
  }

  public ModuleNode getCurrent() {
    return
      current;
  }

  /**
   * Returns the live list, so changes to it change the index.
   */
  public List<ModuleNode> getCurrentBucket() {
    return
      buckets[
        scope
          .getIndex()
      ];
  }

  /**
   * A linear search by equals; a module that was added twice still just answers true.
   */
  public boolean containsIn(
    ModuleNode module,
    CatalogKey category
  ) {
    return
      buckets[
        category
          .getIndex()
      ]
      .contains(
        module
      );
  }

  public void index(
    ModuleNode root
  ) {
    int count;
    boolean fromLinks;
    Iterator<?> iterator;
    ModuleNode entry;

    int mode =
      FlowGuard
        .active();

    current =
      root;
    currentScope =
      scope;

    int targetScope =
      scope.getIndex();

    /*
     * Collect linked modules whose count within the scope is positive.
     */

    iterator =
      root
        .getResolvedLinks()
        .entrySet()
        .iterator();

    count =
      0;

    fromLinks =
      false;

    for (;;) {

      if (
        !iterator
          .hasNext()
      ) {
        break;
      }

      @SuppressWarnings(
        "unchecked"
      )
      Map.Entry<ModuleNode, BucketSet>
        neighbor =
        (
          Map.Entry<
            ModuleNode,
            BucketSet
          >
        )
          iterator
            .next();

      entry =
        neighbor
          .getKey();

      // get(scope, scope) gives the link's count for the scope. Only a positive count lets the
      // module in.
      count =
        neighbor
            .getValue()
          .get(
            scope,
            scope
          );

      if (
        mode ==
          0
      ) {
        fromLinks =
          true;
        break;
      }

      if (
        count >
          0
      ) {
        buckets[targetScope]
          .add(
            entry
          );
      }
    }

    /*
     * Then add every downstream module.
     */

    if (
      !fromLinks
    ) {
      iterator =
        root
          .getDownstream()
          .iterator();

      // count is reused as a has-next flag, 1 or 0, to drive the downstream loop.
      count =
        iterator
          .hasNext() ? 1 : 0;
    }

    while (
      count !=
        0
    ) {
      entry =
        (ModuleNode)
          iterator
            .next();

      // Downstream modules are added with no count check and no duplicate check, so a module that
      // is both a qualifying link and downstream appears twice.
      buckets[targetScope]
        .add(
          entry
        );

      if (
        mode ==
          0
      ) {
        return;
      }

      count =
        iterator
          .hasNext() ? 1 : 0;
    }
  }

  public boolean containsInScope(
    ModuleNode module
  ) {
    return
      containsIn(
        module,
        scope
      );
  }
}
