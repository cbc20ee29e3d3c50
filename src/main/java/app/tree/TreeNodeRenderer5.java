/*
 * Paints HierarchyTree cells with one of two reused components. TreeNode5 user objects get a
 * NodeRenderPanel whose mode and text come from the node; anything else gets a plain label showing
 * the value's toString. The same two instances draw every row, so colors are reset on both for
 * each cell. The mode shows whether the tree's provider reports the node selected, in its closure,
 * or neither.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

//- Renders tree nodes for HierarchyTree.
class TreeNodeRenderer5 implements TreeCellRenderer {
    final HierarchyTree owner;
    private final JLabel labelRenderer;
    private final NodeRenderPanel panelRenderer;

    TreeNodeRenderer5(HierarchyTree owner_) {
        owner = owner_;
        labelRenderer = new JLabel();
        labelRenderer.setOpaque(true);
        labelRenderer.setBackground(Metrics.getBackground());
        labelRenderer.setForeground(Metrics.getForeground());

        panelRenderer = new NodeRenderPanel();
        panelRenderer.setOpaque(true);
        panelRenderer.setBackground(Metrics.getBackground());
        panelRenderer.setForeground(Metrics.getForeground());
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
        // Both components are restyled before either is chosen, so the returned one never keeps
        // colors from a previous row.
        applyColors(panelRenderer, selected);
        applyColors(labelRenderer, selected);

        try {
            // A value that is not a DefaultMutableTreeNode throws here, is caught, and is drawn as
            // a label.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

            Object nodeObject = node.getUserObject();
            if (nodeObject instanceof TreeNode5) {
                TreeNode5 docNode =
                        (TreeNode5) nodeObject;
                panelRenderer.setMode(styleFor(docNode));
                panelRenderer.setText(docNode.getTailLabel());

                return panelRenderer;
            }
        }
        catch (Exception exc) {
            // Other cell values fall back to the plain label.
        }
        labelRenderer.setText(value.toString());
        return labelRenderer;
    }

    /**
     * Applies selection colors to a renderer component.
     * @param target  the component to style
     * @param selected  true if the node is selected
     */
    private void applyColors(JComponent target, boolean selected) {
        // Selected cells get blue and white only while DefinitionRegistry has no context. With a
        // context, selected cells fall through to the same white and dark gray as unselected ones.
        String context = DefinitionRegistry.getContext();
        if (selected) {
            target.setBackground(Color.blue);
            target.setForeground(Color.white);
            if (context == null) {
                return;
            }
        }
        target.setBackground(Color.white);
        target.setForeground(Color.darkGray);
    }

    /**
     * Picks the render mode for a tree node from the tree's provider.
     */
    private Mode styleFor(TreeNode5 node) {
        // The checks are ordered, so a node that is both selected and in the closure gets Mode.Y,
        // not Mode.H.
        if (HierarchyTree.providerOf(owner).isSelected(node))
            return Mode.Y;
        if (HierarchyTree.providerOf(owner).isInClosure(node))
            return Mode.H;
        return Mode.N;
    }

}
