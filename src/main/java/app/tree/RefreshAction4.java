package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/** The refresh of TreeSelectionHandler2's popup: shows the node it was opened on, and the rows under it, anew. */
class RefreshAction4 extends AbstractAction {
	private final TreeSelectionHandler2 handler;

	RefreshAction4(final TreeSelectionHandler2 handler) {
		this.handler = handler;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final FilterableTree tree = TreeSelectionHandler2.getTree(handler);
		final DefaultMutableTreeNode node = tree.findNode(TreeSelectionHandler2.getSelectedNode(handler));
		// If the selected node has no row in the tree, nothing is refreshed.
		if (node != null) {
			// The cast holds only while the tree's model is a DefaultTreeModel.
			TreeUtils.fireNodeChangedRecursive((DefaultTreeModel) tree.getModel(), node);
		}
	}
}
