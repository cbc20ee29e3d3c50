package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Mouse handler for a tree: selects the clicked row and shows a popup menu on right-click.
 *
 */
public class TreeSelectionHandler2 extends MouseAdapter {

	private final FilterableTree tree;
	private final JPopupMenu popupMenu;
	private ModuleNode selectedNode;

	private final String key;

	/**
	 * Constructor for the tree mouse handler
	 * 
	 * @param owner Key made available to the popup actions
	 * @param dmTree The tree this handler is attached to
	 */
	TreeSelectionHandler2 (final FilterableTree dmTree, final String owner) {
		super(); 
		this.tree = dmTree;
		this.key = owner;
		this.popupMenu = new JPopupMenu();
		popupMenu.add(new ExpandAction(this));
		popupMenu.add(new CollapseAction(this));
		popupMenu.add(new RefreshAction4(this));
	}


	@Override
	public void mousePressed (final MouseEvent e) {
		final int mask = NodeGroup.getInverseFlag();
		try {
			// select the row under the mouse
			final int selrow = tree.getRowForLocation(e.getX(), e.getY());
			final TreePath selPath = tree.getPathForRow(selrow);
			if (selPath == null) {
				return;
			}
			if (e.isControlDown()) {						
				tree.addSelectionPath(selPath);  // control-click adds to the selection
				if (mask != 0) {
					// with the flag set the clicked path replaces the selection
					tree.setSelectionPath(selPath);
				}
			} else {
				tree.setSelectionPath(selPath);
			}
			final DefaultMutableTreeNode selnode = (DefaultMutableTreeNode) selPath.getLastPathComponent(); 
			if (e.getButton() != MouseEvent.BUTTON3) { // only a right-click opens the popup
				return;
			}
			// remember the node for the popup actions
			selectedNode = (ModuleNode) selnode.getUserObject();

			popupMenu.show(tree, e.getX(), e.getY());
		} catch (final Exception e1) {
			return;
		}
	}

	// accessors used by the popup actions
	static ModuleNode getSelectedNode (final TreeSelectionHandler2 handler) {
		return handler.selectedNode;
	}

	static String getKey (final TreeSelectionHandler2 handler) {
		return handler.key;
	}

	static FilterableTree getTree (final TreeSelectionHandler2 handler) {
		return handler.tree;
	}

	/** Opens every row under the node that the popup was opened on (CollapseAction closes them). */
	static class ExpandAction extends AbstractAction {
		private final TreeSelectionHandler2 handler;
		private final boolean expand;

		ExpandAction(final TreeSelectionHandler2 handler) {
			this(handler, true);
		}

		ExpandAction(final TreeSelectionHandler2 handler, final boolean expand) {
			this.handler = handler;
			this.expand = expand;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final DefaultMutableTreeNode node = getTree(handler).findNode(getSelectedNode(handler));
			if (node != null) {
				TreeUtils.setNodeExpanded(getTree(handler), node, expand);
			}
		}
	}

	/** Closes the node that the popup was opened on and every row under it. */
	static class CollapseAction extends ExpandAction {
		CollapseAction(final TreeSelectionHandler2 handler) {
			super(handler, false);
		}
	}
}
