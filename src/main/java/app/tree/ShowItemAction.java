/*
 * Adds every Footnote in the owner's filter tree to the tree's expanded set, then has the tree
 * refresh.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;

/** Ticks every item of a filter tree, from the popup of its first row. */
class ShowItemAction extends AbstractAction {
    final TreePopupListener owner;

    ShowItemAction(TreePopupListener owner) {
        super("+");
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) owner.panel.getModel().getRoot();
        // Preorder visits the root itself and every descendant at any depth, so nested footnotes
        // are found too.
        Enumeration<?> nodes = root.preorderEnumeration();
        while (nodes.hasMoreElements()) {
            Object item = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
            if (item instanceof Footnote) {
                FilterTree.getExpanded(owner.panel).add(item);
            }
        }
        // treeDidChange makes the tree redo its layout and repaint, so the changed set shows at
        // once.
        owner.panel.treeDidChange();
    }
}
