package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders tree nodes, marking each node's mode and its selection state.
 */
class TreeNodeRenderer4 implements TreeCellRenderer {

  private final NodeRenderPanel panel;
  private final JLabel label;

  final ToggleTree owner;

  TreeNodeRenderer4(ToggleTree owner) {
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

  /**
   * Chooses the component to render a node based on its type and selection
   * state.
   */
  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value,
      boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    applyColors(panel, sel);
    applyColors(label, sel);
    try {
      DefaultMutableTreeNode mtn = (DefaultMutableTreeNode) value;
      Object userObject = mtn.getUserObject();
      if (userObject instanceof TreeNode5) {
        TreeNode5 qti = (TreeNode5) userObject;
        panel.setMode(iconFor(qti));
        panel.setText(qti.getTailLabel());
        return panel;
      }
    } catch (Exception ex) {
      // ignored
    }
    label.setText(value.toString());
    return label;
  }

  /**
   * Applies selection or plain colors to the given component.
   */
  private void applyColors(JComponent c, boolean sel) {
    String context = DefinitionRegistry.getContext();
    if (sel) {
      c.setBackground(Color.blue);
      c.setForeground(Color.white);
      if (context == null) {
        return;
      }
    }
    c.setBackground(Color.white);
    c.setForeground(Color.darkGray);
  }

  /**
   * Returns the mode shown for the given node.
   */
  private Mode iconFor(TreeNode5 qti) {
    boolean isHgen = ToggleTree.providerOf(owner).isSelected(qti);
    if (isHgen) {
      return Mode.Y;
    }
    boolean isTGen = ToggleTree.providerOf(owner).isInClosure(qti);
    if (isTGen) {
      return Mode.H;
    }
    return Mode.N;
  }

}
