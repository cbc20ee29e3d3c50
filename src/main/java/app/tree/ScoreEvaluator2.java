/*
 * Adds the scoring side of an evaluator. scoreItem dispatches by node type to abstract per-kind
 * scorers. collectScores walks a ConfigNode tree bottom-up, averaging child scores into a level
 * stored in the workspace history. evaluateGroupWith turns two records into a BoxColor. For groups
 * with children, kindOf picks by depth whether the children are combined by minimum, by maximum or
 * through a redirect target, and those helpers call evaluateGroupWith back for each child.
 */
package app.tree;

/**
 * Scoring evaluator.
 */
public abstract class ScoreEvaluator2 extends Evaluator {

  private static final String errorMessage;

  static {
    char[] chars = "".toCharArray();
    int i = 0;
    if (chars.length > 0) do {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 118;
          break;
        case 1:
          mask = 111;
          break;
        case 2:
          mask = 77;
          break;
        case 3:
          mask = 117;
          break;
        case 4:
          mask = 60;
          break;
        case 5:
          mask = 103;
          break;
        default:
          mask = 21;
          break;
      }
      chars[i] = (char) (chars[i] ^ (7 ^ mask));
      i++;
    } while (i < chars.length);
    errorMessage = new String(chars).intern();
  }

  protected ScoreEvaluator2(final Workspace root) {
    super(root);
  }

  public abstract Catalog getSourceSet();

  public abstract String describe(TreeNode2 node);

  public abstract boolean isEnabled();

  /**
   * Mirrors Evaluator.evaluate: TreeItem2 is tested before Node. Any other node, including null,
   * scores -2.0, which is below the -1.0 that scoreChild uses for a failed score.
   */
  public double scoreItem(TreeNode2 node, final Record a, final Record b) {
    if (node instanceof TreeItem2) {
      return scoreNode((TreeItem2) node, a, b);
    }
    if (node instanceof Node) {
      return scoreGroup((Node) node, a, b);
    }
    return -2.0;
  }

  @Override
  public abstract double scoreNode(TreeItem2 node, final Record a, final Record b);

  @Override
  public abstract double scoreGroup(Node group, final Record a, final Record b);

//-----------------------------------------------------------------------------

  /**
   * Recursively averages the non-negative scores of the config's
   * unpinned children and records the resulting level in the
   * workspace history.
   */
  protected void collectScores(final ConfigNode config, final Record item) {
    // A non-null current path makes the loop stop at the first child, before anything is
    // accumulated. The result then depends only on whether that child is pinned.
    String path = Node.getCurrentPath();
    if (config == null) {
      return;
    }
    double total = 0;
    int count = 0;
    boolean pinned = false;
    boolean stopped = false;
    for (Node group : config.getChildren()) {
      pinned = group.isPinned();
      if (path != null) {
        stopped = true;
        break;
      }
      // Pinned children are skipped and add to neither total nor count.
      if (pinned && path == null) continue;

      ConfigNode subBlock = group.getBody();
      if (subBlock != null) {
        // The recursion runs first, so each sub-block's own level is recorded before its score is
        // read for this parent's average.
        collectScores(subBlock, item);
        double score = scoreChild(subBlock, item);
        if (score >= 0) {
          total += score;
          ++count;
        }
        // A child with a body is not also weighted through its branch; only children without a
        // body reach the branch step below.
        if (path == null) continue;
      }

      TreeItem2 branch = group.getBranch();
      if (branch != null) {
        // Negative weights, like negative sub-block scores, are treated as missing and left out of
        // the average.
        double w = getLookup().weightOf(branch, item);
        if (w >= 0) {
          total += w;
          ++count;
        }
      }
    } // item loop
    // For example, children scoring 0.4 and 0.8 give total 1.2 and count 2, so the level is
    // CellValue.of(0.6). When no child has a score of at least 0, the level is ANY.
    boolean noScores = stopped ? !pinned : count == 0;
    CellValue mode = noScores ? CellValue.ANY : CellValue.of(total / count);
    getRoot().getHistory().mapField(config, getScope(), item, mode);
  } // collectScores

  /**
   * Score of the config's match, or -1 when it cannot be computed.
   */
  private double scoreChild(final ConfigNode config, final Record item) {
    try {
      // Any exception, including one from a null match or rating, collapses to -1. collectScores
      // then drops it, because it sums only scores of at least 0.
      return config.findMatch(this, item).getRating().getScore();
    } catch (Exception e) {
    }
    return -1.0;
  }

//-----------------------------------------------------------------------------

  @Override
  public ScoreEvaluator2 getScorer() {
    // A scoring evaluator is its own scorer.
    return this;
  }

  @Override
  public NodeVisitor getLookup() {
    // Returns null here. evaluateItemWith and the branch step of collectScores call methods on
    // this result directly.
    return null;
  }

//-----------------------------------------------------------------------------

  public abstract boolean isApplicable(Node group);
  public abstract String labelOf(Node group);

  public abstract double totalFor(Record item);
  public abstract double averageFor(Record item);

  public abstract ReportBuilder4 getCounter();
  public abstract TagHandler getReporter();

  public BoxColor evaluateRange(Node group, final Range range) {
    // A null range returns null, not BoxColor.NA.
    return (range == null) ? null : evaluateGroupWith(group, range.first(), range.second());
  }

  public BoxColor evaluateItemWith(TreeItem2 node, final Record a, final Record b) {
    return getLookup().verdict(node, a, b);
  }

  /**
   * Compares the group's resolved levels for two records;
   * a group with children combines its children as chosen by kindOf.
   */
  public BoxColor evaluateGroupWith(Node group, final Record a, final Record b) {
    // Each early exit below returns NA before any children are combined. Any exception thrown
    // while evaluating also ends in NA through the catch.
    try {
      if (group == null) {
        return BoxColor.NA;
      }
      // Groups the counter has already visited are reported as NA instead of being evaluated
      // again.
      if (getCounter().isVisited(group)) {
        return BoxColor.NA;
      }

      if (root.getTabs().getSelected().styleFor(getScope()).decide(group) == Decision.NO) {
        return BoxColor.NA;
      }
      // Only a record without tags is checked against the scope. A check result of 1 excludes the
      // group for that record.
      if (!a.hasTags()) {
        if (getScope().getCheckResult(group, a) == 1) return BoxColor.NA;
      }
      if (!b.hasTags()) {
        if (getScope().getCheckResult(group, b) == 1) return BoxColor.NA;
      }

      // Group node (has children): combine the children
      if (group.collectChildren(true, true, true, false).size() > 0) {

        // The children are combined as kindOf chooses. A depth of 3 or more gives kind 3, which
        // returns BoxColor.NONE.
        int kind = kindOf(group);

        switch (kind) {
          case 0:
            return evaluateAny(group, a, b);

          case 1:
            return evaluateAll(group, a, b);

          case 2:
            return evaluateRedirected(group, a, b);

          default:
            return BoxColor.NONE;
        }
      }

      // Leaf node: compare the resolved levels of both records
      if (evaluate3(group) == null) {
        return BoxColor.NONE;
      }

      CellValue lvl1 = group.resolveMode(this, a);
      // Not-applicable is checked before ignored, and both are decided from record a alone.
      if (lvl1.isNotApplicable()) {
        return BoxColor.NA;
      }
      if (lvl1.isIgnored()) {
        return BoxColor.IGNORED;
      }
      CellValue lvl2 = (b == null) ? CellValue.L4 : group.resolveMode(this, b);

      if (lvl2 == null) {
        // A null lvl2 is logged, and is still passed on to compareLevels.
        DebugLog.logPair(errorMessage, group.resolveMode(this, b));
      }
      return Colors.compareLevels(lvl1, lvl2);

    } catch (Exception e) {
      return BoxColor.NA;
    }
  } // evaluateGroupWith

  /**
   * Combines the children's colors with Colors.minStatus.
   */
  private BoxColor evaluateAny(final Node parent,
                               final Record a,
                               final Record b) {
    // Starts from null, so the first child's color is combined with no prior value. With a current
    // path set, only the first child is evaluated.
    BoxColor bestC = null;
    String path = Node.getCurrentPath();
    for (Node group : parent.getChildren()) {
      BoxColor c = evaluateGroupWith(group, a, b);
      bestC = Colors.minStatus(bestC, c);
      if (path != null) break;
    }
    return bestC; // null if there are no children
  }

  /**
   * Combines the children's colors with Colors.maxStatus.
   */
  private BoxColor evaluateAll(final Node parent,
                               final Record a,
                               final Record b) {
    String path = Node.getCurrentPath();
    // Works like evaluateAny but keeps the maximum status. A current path again limits it to the
    // first child.
    BoxColor worstC = null;
    for (Node group : parent.getChildren()) {
      BoxColor c = evaluateGroupWith(group, a, b);
      worstC = Colors.maxStatus(worstC, c);
      if (path != null) break;
    }
    return worstC; // null if there are no children
  }

  private BoxColor evaluateRedirected(final Node parent,
                                      final Record a,
                                      final Record b) {
    // Without a redirect target, the children are combined as in evaluateAll. Otherwise only the
    // target group is evaluated, in place of the children.
    Node redir = parent.resolveTarget(getScope(), a, this);
    return (redir == null) ? evaluateAll(parent, a, b)  : evaluateGroupWith(redir, a, b);
  }

  /**
   * Chooses how a group's children are combined:
   * 0 evaluateAny, 1 evaluateAll, 2 evaluateRedirected, otherwise none.
   */
  protected int kindOf(final TreeNode2 node) {
    // For example, depth 2 in a non-root scope gives 1 when the workspace had no preferences at
    // construction and 2 otherwise. In a root scope, depths 0 to 2 all give 0.
    switch (node.getDepth()) {
      case 0:
        return 0;
      case 1:
        if (getScope().isRoot()) {
          return 0;
        } else {
          return 1;
        }
      case 2:
        if (getScope().isRoot()) {
          return 0;
        } else if (empty) {
          return 1;
        } else {
          return 2;
        }
      default:
        return 3;
    } // switch depth
  } // kindOf

}
