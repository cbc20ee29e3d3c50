/*
 * Calls MainWindow4.addItem for every pair of a selected project and a selected item, after
 * refreshing both selections from the window's trees.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;

/** Gives the groups chosen in MainWindow4's group tree to the documents chosen in its document tree. */
class ClearSelectionAction extends AbstractAction {
    private final MainWindow4 owner;

    ClearSelectionAction(MainWindow4 owner) {
        this.owner = owner;
        putValue(SMALL_ICON, IconCatalog.getAddIcon());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void actionPerformed(ActionEvent e) {
        // Both selections are refreshed first, so the loops read what is chosen now and not
        // earlier picks. An empty set adds nothing.
        MainWindow4.updateProjectSelection(owner);
        MainWindow4.updateItemSelection(owner);
        for (NodeGroup project : (Set<NodeGroup>) MainWindow4.getSelectedProjects(owner)) {
            for (TypeInfo type : (Set<TypeInfo>) MainWindow4.getSelectedItems(owner)) {
                MainWindow4.addItem(owner, project, type);
            }
        }
    }
}
