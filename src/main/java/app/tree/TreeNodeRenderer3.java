/*
 * Draws each tree row as a panel whose mode reflects how much of the owner's selected set covers
 * the leaves under that row: Mode.N when there are no leaves or none are selected, Mode.Y when all
 * are, Mode.H otherwise. The same label and panel instances serve every row, so each call restyles
 * them before use. Rows whose user object is not a Context2, Bookmark or ModuleNode, or whose
 * handling throws, fall back to the plain label showing the node's text.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class TreeNodeRenderer3 implements TreeCellRenderer {
  private final JLabel label;

  private final NodeRenderPanel panel;

  final GroupTree owner;

  TreeNodeRenderer3(GroupTree owner) {
    this.owner = owner;
    label = new JLabel();
    label.setOpaque(true);
    label.setBackground(Metrics.getBackground());
    label.setForeground(Metrics.getForeground());
    panel = new NodeRenderPanel();
    panel.setOpaque(true);
    panel.setBackground(Metrics.getBackground());
    panel.setForeground(Metrics.getForeground());
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    owner.setBackground(Color.WHITE);
    // Both shared components are restyled on every call; without this a row would keep the colors
    // of whichever row was painted before it.
    styleComponent(panel, selected);
    styleComponent(label, selected);

    try {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
      Object obj = node.getUserObject();

      // Root node
      if (obj instanceof Context2) { return renderWith(rootState(), value.toString()); }
      // Group nodes
      if (obj instanceof Bookmark) { return renderWith(groupState((Bookmark) obj), value.toString()); }
      // Item nodes
      if (obj instanceof ModuleNode) { return renderWith(itemState((ModuleNode) obj), value.toString()); }
    } catch (Exception ignored) {
      DebugLog.unwrap(ignored);
    }

    // Fallback
    label.setText(value.toString());
    return label;
  }

  /**
   * Styles a component for selection state.
   */
  private void styleComponent(JComponent component, boolean selected) {
    int flagmask = NodeGroup.getInverseFlag();
    if (selected) {
      component.setBackground(Color.blue);
      component.setForeground(Color.white);
      // With flagmask zero, a selected row keeps blue on white and returns here; otherwise it
      // falls through to the unselected colors.
      if (flagmask == 0) return;
    }
    component.setBackground(Color.white);
    component.setForeground(Color.darkGray);
  }

  /**
   * Renders the panel with the specified mode and text.
   */
  Component renderWith(Mode mode, String text) {
    panel.setMode(mode);
    panel.setText(text);
    return panel;
  }

  /**
   * Determines the rendering mode for the root node.
   */
  Mode rootState() {
    // An empty selection gives Mode.N before the containsAll test, which would otherwise be true
    // against an empty visible set and give Mode.Y.
    if (GroupTree.selectedOf(owner).isEmpty()) return Mode.N;
    if (GroupTree.selectedOf(owner).containsAll(GroupTree.visibleOf(owner))) return Mode.Y;
    return Mode.H;
  }

  /**
   * Determines the rendering mode for a group node.
   */
  private Mode groupState(Bookmark group) {
    Collection leaves = GroupTree.groupItemsOf(owner, group);
    // The empty check must come first: containsAll of an empty collection is always true, so a
    // group with no leaves would otherwise show Mode.Y.
    if (leaves.isEmpty()) return Mode.N;
    if (GroupTree.selectedOf(owner).containsAll(leaves)) return Mode.Y;
    // Example: leaves {a, b}, selected {b, c} is neither a superset nor disjoint, so the result is
    // Mode.H.
    if (Collections.disjoint(GroupTree.selectedOf(owner), leaves)) return Mode.N;
    return Mode.H;
  }

  /**
   * Determines the rendering mode for an item node.
   */
  private Mode itemState(ModuleNode item) {
    Collection leaves = GroupTree.leafItemsOf(owner, item);
    if (leaves.isEmpty()) return Mode.N;
    if (GroupTree.selectedOf(owner).containsAll(leaves)) return Mode.Y;
    if (Collections.disjoint(GroupTree.selectedOf(owner), leaves)) return Mode.N;
    return Mode.H;
  }
}
