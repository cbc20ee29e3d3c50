/*
 * Renders Footnote nodes as a StatusRenderer with the footnote's text and a Tier for the subtree;
 * any other cell falls back to a plain label with the value's text. computeStatus gives Y when the
 * footnote is in the owner's expanded set. Otherwise it gives H if some descendant is not N, else
 * N. Both components are built once and reused for every cell.
 */
package app.tree;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class ResultTreeCellRenderer implements TreeCellRenderer {
    private final JLabel fallbackLabel;
    private final StatusRenderer resultPanel;
    final FilterTree owner;

    ResultTreeCellRenderer(FilterTree filterTree) {
        this.owner = filterTree;
        this.fallbackLabel = new JLabel();
        this.fallbackLabel.setOpaque(true);
        this.fallbackLabel.setBackground(Metrics.getBackground());
        this.fallbackLabel.setForeground(Metrics.getForeground());
        this.resultPanel = new StatusRenderer();
        this.resultPanel.setOpaque(true);
        this.resultPanel.setBackground(Metrics.getBackground());
        this.resultPanel.setForeground(Metrics.getForeground());
    }

    @Override // javax.swing.tree.TreeCellRenderer
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        try {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            Footnote footnote = (Footnote) node.getUserObject();
            this.resultPanel.setStatus(computeStatus(node));
            this.resultPanel.setText(footnote.asText());
            return this.resultPanel;
        } catch (Exception e) {
            this.fallbackLabel.setText(value.toString());
            return this.fallbackLabel;
        }
    }

    private Tier computeStatus(DefaultMutableTreeNode node) {
        int mode = FilterableTree.getMode();
        try {
            final Footnote footnote = (Footnote) node.getUserObject();
            // A node without a Footnote skips this test and is judged by its children alone.
            if (FilterTree.getExpanded(owner).contains(footnote)) {
                return Tier.Y;
            }
        } catch (Exception ex) {
        }
        // Children are checked depth-first, stopping at the first one whose status is not N; a
        // leaf that is not expanded is N.
        int childCount = node.getChildCount();
        for(int i=0; i < childCount; i++) {
           final DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
           final Tier childState = computeStatus(child);
           if (mode == 0) {
              return childState;
           }
           if (childState != Tier.N) {
              return Tier.H;
           }
        }
        return Tier.N;
  }
}
