/*
 * Re-reads the entries selected in the right tree and gathers every item under the window's root
 * group. In the left tree it selects the node of each item whose item set holds at least one of
 * those entries. The new selection replaces the old one.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Selects in the left tree of a DualTreeWindow every item that has one of the entries selected in its right tree. */
class RefreshAction3 extends AbstractAction {
    final DualTreeWindow window;

    RefreshAction3(DualTreeWindow window) {
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The refresh has to come first so that getSelectedEntries returns the right tree's
        // current selection.
        DualTreeWindow.refreshSelectedEntries(window);
        Set<Tag> entries = DualTreeWindow.getSelectedEntries(window);
        // The LinkedHashSet keeps the order in which items are collected and drops duplicates, so
        // each item is tested once.
        Set<ModuleNode> items = new LinkedHashSet<>();
        DualTreeWindow.collectItemsOf(window, items, DualTreeWindow.getRootGroup(window));
        List<TreePath> paths = new ArrayList<>();
        for (ModuleNode item : items) {
            DefaultMutableTreeNode node = DualTreeWindow.getLeftTree(window).findNode(item);
            // Items that have no node in the left tree are skipped.
            if (node != null && entries.stream().anyMatch(item.getItemSet()::contains)) {
                paths.add(new TreePath(node.getPath()));
            }
        }
        DualTreeWindow.getLeftTree(window).setSelectionPaths(paths.toArray(new TreePath[0]));
    }
}
