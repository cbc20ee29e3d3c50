package app.tree;

/**
 * Virtual view node that does not have any visual representation.
 */
class VirtualNodeView extends NodeView {
  private int left2;
  private int right;
  private int top2;

  /**
   * Constructs a virtual view node for the specified node and view.
   *
   * @param node to render on this view node
   * @param view to render on this node
   */
  VirtualNodeView(Node3 node, GraphPanel view) {
    super(node, view);
  }

  /**
   * For group nodes.
   */
  @Override
  void place(NodeView prev, NodeView node, int col, int row) {
    final String[] messages = Checks.markers();
    if (prev == null) {
      // Root node
      left2 = col * 15;
      top2 = row * 6;
      getSpan().setPosition(top2 - row * 6);
      if (messages == null) {
        return;
      }
    }
    left2 = 10 + Math.max(right, prev.getRight());
    top2 = prev.centerY();
    getSpan().setPosition(prev.getSpan().getPosition() - 6);
  }

  /**
   * For group nodes with a specified position.
   */
  void placeAt(int col, NodeView parent) {
    if (parent == null) {
      return;
    }
    left2 = col;
    top2 = parent.centerY();
    getSpan().setPosition(parent.getSpan().getPosition() - 6);
  }

  @Override
  int midX() {
    return left2;
  }

  @Override
  int midY() {
    return top2;
  }

  @Override
  int connectorX() {
    return left2;
  }

  @Override
  int getTop() {
    return top2;
  }

  @Override
  int spanX() {
    return left2;
  }

  @Override
  int getBottom() {
    return top2;
  }

  @Override
  int getRight() {
    return left2;
  }

  @Override
  int centerY() {
    return top2;
  }

  @Override
  int getLeft() {
    return left2;
  }

  @Override
  void draw() {
    final String[] messages = Checks.markers();
    // Vertical span of X segment.
    getSpan().setCenter(connectorX());
    for (NodeView child : getChildren()) {
      if (midY() < child.midY()) {
        // Vertical span of this subtree as child of another vertex.
        child.getSpan().extend(spanX());
      }
      if (messages == null) {
        // continue
      } else {
        break;
      }
    }
  }

  /**
   * Always returns false.
   *
   * @param x abscissa to be contained in the box
   * @param y ordinate to be contained in the box
   *
   * @return always false
   */
  @Override
  boolean contains(int x, int y) {
    return false;
  }
}
