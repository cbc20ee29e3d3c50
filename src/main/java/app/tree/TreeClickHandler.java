/*
 * Swaps the right side of the owner's split pane to show the panel stored under a clicked leaf
 * node's key, looking the panel up in the owner's panel map and keeping the divider where it was.
 */
package app.tree;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeClickHandler extends MouseAdapter {
  final JTree tree;
  final DocViewerDialog owner;

  TreeClickHandler(final DocViewerDialog owner, final JTree tree) {
    this.owner = owner;
    this.tree = tree;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    int[] reps = AccessManager.getFlags();
    try {
      // For a click outside any row this path is null, so the next line throws and the catch
      // swallows it; clicks on empty space change nothing.
      final TreePath path = this.tree.getPathForLocation(e.getX(), e.getY());
      final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
      String panelKey = ((NodeData) node.getUserObject()).key;
      final boolean isLeaf = node.isLeaf();
      // Only leaf clicks change the view; branch nodes just expand or collapse.
      if (isLeaf) {
        // The divider position is saved first because swapping the right component can shift it;
        // it is restored below.
        int loc = DocViewerDialog.getSplitPane(this.owner).getDividerLocation();
        Component oldRight = DocViewerDialog.getSplitPane(this.owner).getRightComponent();
        if (oldRight != null) DocViewerDialog.getSplitPane(this.owner).remove(oldRight);
        JPanel panel = (JPanel) DocViewerDialog.getPanels(this.owner).get(panelKey);
        if (panel != null) {
          DocViewerDialog.getSplitPane(this.owner).setRightComponent(new JScrollPane(panel));
          if (reps != null) {
            DocViewerDialog.getSplitPane(this.owner).setRightComponent(new JPanel());
          }
        } else {
          // With no panel for this key, an empty panel replaces the old one.
          DocViewerDialog.getSplitPane(this.owner).setRightComponent(new JPanel());
        }
        DocViewerDialog.getSplitPane(this.owner).invalidate();
        DocViewerDialog.getSplitPane(this.owner).setDividerLocation(loc);
      }
    } catch (Exception ex) {
      DebugLog.unwrap(ex);
    }
  }
}
