/*
 * Removes TypeInfo entries from their projects, one selected row of MainWindow4's tree at a time,
 * through MainWindow4's static helpers.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Takes the groups chosen under the documents of MainWindow4's document tree away from those documents. */
class ShortcutAction extends AbstractAction {
    private final MainWindow4 owner;

    ShortcutAction(MainWindow4 owner) {
        this.owner = owner;
        putValue(SMALL_ICON, IconCatalog.getRemoveIcon());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TreePath[] paths = MainWindow4.getTree(owner).getSelectionPaths();
        // JTree gives null, not an empty array, when nothing is selected.
        if (paths == null) {
            return;
        }
        for (TreePath path : paths) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            NodeGroup project = MainWindow4.findProject(owner, node);
            // A row is skipped if no project is found above it or it holds no TypeInfo, so a mixed
            // selection removes only the rows that qualify.
            if (project != null && node.getUserObject() instanceof TypeInfo) {
                MainWindow4.removeItem(owner, project, (TypeInfo) node.getUserObject());
            }
        }
    }
}
