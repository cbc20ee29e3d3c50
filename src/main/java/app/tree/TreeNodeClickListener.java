/*
 * On a mouse press, finds the tree row under the pointer and toggles the mark of its node, then
 * tells the tree that it changed.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

// Mouse Click Listener
class TreeNodeClickListener extends MouseAdapter {
	
	final ItemTree tree;
		
	private TreeNodeClickListener(ItemTree t) {		
		tree = t;
	}

	/**
	 * The token is not used; it only selects this package-visible constructor over the private
	 * one.
	 */
	TreeNodeClickListener(ItemTree t, ConstructorToken token) {
		this(t);
	}
	@Override
		public void mousePressed(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();
			int row = tree.getRowForLocation(x, y);
			TreePath     path = tree.getPathForRow(row);
			// A null path, such as for a press outside any row, leaves the tree unchanged.
			if (path==null) {
				return;
			} else {
				Object node = path.getLastPathComponent();
				// Nodes that are not MarkableTreeNode are ignored, and the tree is not notified.
				if ( node instanceof MarkableTreeNode ) {
					MarkableTreeNode treeNode = (MarkableTreeNode) node;
					treeNode.toggleMark();
					tree.treeDidChange();
				}
			}	
		}
	}
