/*
 * Turns a click on a tree row into a toggle of that row's check box. For each newly added
 * selection path whose node holds an enabled JCheckBox, the box is flipped. The path is then
 * removed from the tree's selection and the tree repainted, so rows never stay selected and
 * clicking the same row again fires a fresh event.
 */
package app.tree;

import javax.swing.JCheckBox;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class ToggleSelectionListener implements TreeSelectionListener {
    final CheckTreeDialog owner;

    private ToggleSelectionListener(CheckTreeDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void valueChanged(TreeSelectionEvent event) {
        boolean flag = Flags.isFlagSet();
        TreePath[] paths = event.getPaths();
        if (paths == null) {
            return;
        }
        for (int i = 0; i < paths.length; i++) {
            try {
                // Removing the selection path below fires another event in which the path is not
                // added. This check ignores that event, so a box is not flipped back.
                if (event.isAddedPath(i)) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
                    Object nodeObject = node.getUserObject();
                    if ((nodeObject instanceof JCheckBox) && ((JCheckBox) nodeObject).isEnabled()) {
                        JCheckBox checkBox = (JCheckBox) nodeObject;
                        checkBox.setSelected(!checkBox.isSelected());
                    }
                    // This runs for rows without a box too, such as group headings, so those never
                    // stay selected either.
                    CheckTreeDialog.getTree(this.owner).removeSelectionPath(paths[i]);
                    CheckTreeDialog.getTree(this.owner).repaint();
                }
            } catch (Exception e) {
            }
            if (flag) {
                return;
            }
        }
    }

    /**
     * The second argument is ignored; this constructor only delegates.
     */
    ToggleSelectionListener(CheckTreeDialog checkTreeDialog, SizedPanelViewScrollPane confirmContent) {
        this(checkTreeDialog);
    }
}
