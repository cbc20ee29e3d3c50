/*
 * Defines the contract for evaluators over a Workspace's tree nodes. Subclasses supply scope,
 * children, scoring, application and lifecycle hooks. This base class fixes the emptiness flag at
 * construction and dispatches evaluate by node type to overridable per-kind methods, which by
 * default return no result. A static flag shared by all evaluators holds debug mode, and isRelease
 * is its negation.
 */
package app.tree;

/**
 * Base class for evaluators of the tree nodes of a workspace.
 */
public abstract class Evaluator {

  protected final Workspace root;
  protected final boolean empty;
  private static boolean debugMode;

  static {
    if (Evaluator.isDebugMode()) {
      Evaluator.setDebugMode(true);
    }
  }

  protected Evaluator(final Workspace root) {
    this.root = root;
    // This is a snapshot taken once, so later changes to the preferences editor never update
    // empty. A null root makes construction throw NullPointerException.
    this.empty = root.getPreferencesEditor().count() == 0;
  }

  public abstract Workspace getRoot();
  public final boolean isEmpty() { return empty; }

  public abstract NodeGroup getScope();

  public abstract void refresh();
  public abstract Rating evaluate3(TreeNode2 node);
  public abstract ItemSet getChildren(TreeNode2 node);

  public abstract ScoreEvaluator2 getScorer();
  public abstract NodeVisitor getLookup();
  public abstract EntryView getCache();

  public abstract void invalidate(TreeNode2 node);
  public abstract void removeFrom(TreeNode2 node);

  /**
   * TreeItem2 is tested before Node. Any other node, including null (instanceof is false for
   * null), gets Comment.NONE.
   */
  public final Comment evaluate(final TreeNode2 node) {
    if (node instanceof TreeItem2) {
      return evaluateNode((TreeItem2) node);
    }
    if (node instanceof Node) {
      return evaluateGroup((Node) node);
    }
    return Comment.NONE;
  }

  public Comment evaluateNode(TreeItem2 node) {
    return Comment.NONE;
  }
  public Comment evaluateGroup(Node group) {
    return Comment.NONE;
  }

  /**
   * Both per-kind scores default to 0.0 here. ScoreEvaluator2 redeclares them as abstract.
   */
  public double scoreNode(TreeItem2 node, final Record a, final Record b) {
    return 0.0;
  }
  public double scoreGroup(Node group, final Record a, final Record b) {
    return 0.0;
  }

  public abstract boolean isMatch(TreeNode2 node);

  public abstract void applyWithFlag(Assignment assgn, TreeNode2 node, boolean flag);

  public abstract void applyTo(Assignment assgn, TreeNode2 node);

  public abstract void accumulate(TreeItem2 node, final Record record);

  public abstract MeasuredValue compute(MeasuredValue mv, TreeNode2 node, final Record record, ExportContext exportCtx);

  public abstract void start();
  public abstract void finish();

  public abstract void report(final Item item);

  public abstract void cleanup();

//-----------------------------------------------------------------------------

  public static void setDebugMode(boolean debugMode) {
    // The field is static, so one call switches debug mode for every evaluator at once.
    Evaluator.debugMode = debugMode;
  }

  public static boolean isDebugMode() {
    return debugMode;
  }

  public static boolean isRelease() {
    return !Evaluator.isDebugMode();
  }

}
