/*
 * Renders each tree row with one shared, opaque label whose colors are reset on every call from
 * row parity and selection. The text comes from the config of an ItemPricing user object. For any
 * other node it falls back to the value's own string.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class TreeNodeRenderer2 implements TreeCellRenderer
{
  private final JLabel label;
  public TreeNodeRenderer2()
  {
    label = new JLabel();
    label.setOpaque(true);
    label.setBackground(Metrics.getBackground());
    label.setForeground(Metrics.getForeground());
  }
  
  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value,
    boolean selected, boolean expanded, boolean leaf, int row,
    boolean hasFocus)
  {
    final int flag = FilterableTree.getMode();

    label.setBackground(TextUtil.rowColors[row&1]);
    if (selected)
    {
      label.setBackground(Color.BLUE);
      label.setForeground(Color.WHITE);
    }
    // Unselected rows, and every row when the mode is zero, end up black on white, replacing the
    // parity color set above.
    if (!selected || flag == 0)
    {
      label.setBackground(Color.WHITE);
      label.setForeground(Color.BLACK);
    }
    try
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
      ItemPricing $item = (ItemPricing)node.getUserObject(); ThreatEntry item = $item.getConfig();
      label.setIcon(IconCatalog.getItemIcon(null));
      label.setText(item.toString());
    }
    catch (Exception exception)
    {
      label.setIcon(null);
      label.setText(value.toString());
    }
    return label;
  }
}
