/*
 * Turns tree selection into clicks on the Swing controls stored as node user objects. Each newly
 * selected node's enabled check box is flipped, or its enabled radio button is set, and then the
 * node is deselected and the panel's tree is repainted.
 */
package app.tree;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class CheckTreeSelectionListener2 implements TreeSelectionListener {
    /**
     * Holds the panel only so the tree can be reached through AccessPanel.getTree.
     */
    final AccessPanel panel;

    private CheckTreeSelectionListener2(AccessPanel t) {
        this.panel = t;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // This is read once per event. When it is true, the loop returns after its first pass, so
        // only paths[0] is handled.
        boolean b = Flags.active();
        TreePath[] paths = e.getPaths();
        boolean flag = b;
        if (paths == null) {
            return;
        }
        int i = 0;
        while (i < paths.length) {
            try {
                // Removed paths are skipped, and this also ignores the deselection event that
                // removeSelectionPath below fires.
                if (e.isAddedPath(i)) {
                    Object obj = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();
                    if (obj instanceof JCheckBox) {
                        JCheckBox ob = (JCheckBox) obj;
                        boolean v;
                        if (ob.isEnabled()) {
                            v = !ob.isSelected();
                            ob.setSelected(v);
                        }
                    }
                    // A radio button is only ever turned on here and never cleared, unlike the
                    // check box.
                    if (obj instanceof JRadioButton) {
                        JRadioButton ob = (JRadioButton) obj;
                        if (ob.isEnabled()) {
                            ob.setSelected(true);
                        }
                    }
                    // selecting a node only toggles its control, so the selection is cleared again
                    AccessPanel.getTree(panel).removeSelectionPath(paths[i]);
                    AccessPanel.getTree(panel).repaint();
                }
            } catch (Exception exception) {
                // a node that cannot be toggled is skipped
            }
            i++;
            if (flag) {
                return;
            }
        }
    }

    CheckTreeSelectionListener2(AccessPanel panel, ListenerFactory factory) {
        this(panel);
    }
}
