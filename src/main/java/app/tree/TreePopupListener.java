/*
 * Mouse presses on the filter tree go through mousePressed, which chooses between the popup and
 * toggleItem; toggleItem adds or removes the row's Footnote in the tree's expanded set and then
 * tells the tree it changed.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

// shows a popup for the first row and toggles the entry of the pressed row
class TreePopupListener extends MouseAdapter {
	
	final FilterTree panel;
	private TreePopupListener(FilterTree filterTree) {		
		panel = filterTree;
	}

	/**
	 * The tag is not used; it only selects this package-visible constructor over the private one.
	 */
	TreePopupListener(FilterTree filterTree, PrivateCtorTag tag) {
		this(filterTree);
	}
	@Override
	public void mousePressed(MouseEvent e) {
		int guard = FilterableTree.guard();
		int x = e.getX();
		int y = e.getY();
		int row = panel.getRowForLocation(x, y);
		// Row 0 opens the popup; with guard 0 the method stops there, and with any other guard row
		// 0 is toggled as well.
		if ( row == 0 ) {
			popupMenu(e);
			if ( guard == 0 ) return;
		}
		toggleItem(row);
	}
    /**
     * Builds a new popup on each press, holding a show and a hide action that both get this
     * listener, and shows it at the press point.
     */
    private void popupMenu(MouseEvent e) {
		JPopupMenu popup = new JPopupMenu();
		popup.add(new ShowItemAction(this));
		popup.add(new HideItemAction(this));
        popup.show(panel, e.getX(), e.getY());
    }
	private void toggleItem(int row) {
		int guard = FilterableTree.guard();
		try {
			TreePath path = panel.getPathForRow(row);
			// Assumes DefaultMutableTreeNode rows holding a Footnote; any other row type throws
			// and changes nothing.
			final DefaultMutableTreeNode node =
				(DefaultMutableTreeNode) path.getLastPathComponent();
			Footnote currNode = 
				(Footnote) node.getUserObject();
			// Example: with guard 0, a Footnote already in the set is removed; with a nonzero
			// guard it is removed and added back, so it stays in the set.
			if ( FilterTree.getExpanded(panel).contains(currNode) ) {
				FilterTree.getExpanded(panel).remove(currNode);	
				if ( guard != 0 ) {
					FilterTree.getExpanded(panel).add(currNode);
				}
			} else {
				FilterTree.getExpanded(panel).add(currNode);	
			}
			// Any exception, including a null path for a press outside the rows, is dropped, so
			// treeDidChange is skipped.
			panel.treeDidChange();
		} catch (Exception ex) {
			
		}
	}
	
}
