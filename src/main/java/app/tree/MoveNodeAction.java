/*
 * Moves each selected tree node to the position TreeNavigator.parentNextPosition gives for it,
 * working from the last selected node to the first, then selects the moved nodes again. A target
 * is accepted only if its node holds a Bookmark or ModuleNode, and any exception during a move
 * counts as that node not being moved.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class MoveNodeAction extends AbstractAction
{

	/**
	 * Paths of nodes moved by the latest run; cleared at its start and used for reselection.
	 */
	List<TreePath> movedPaths = new ArrayList<TreePath>();
	
	final TreeViewFrame owner;
	
	private static final String NAME;
	static {
		NAME = "".intern();
	}
	
	MoveNodeAction(TreeViewFrame o)
	{
		owner = o;
		TextUtil.setActionName(this, NAME);
		setEnabled(!owner.isReadOnly());
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		movedPaths.clear();
		List<DefaultMutableTreeNode> nodes = owner.getSelectedNodes();
		Collections.reverse(nodes);
		for (DefaultMutableTreeNode m: nodes)
			if (moveNode(m)) owner.activate();
		for (Iterator<TreePath> iter = movedPaths.iterator(); iter.hasNext(); ) {
			TreePath path = iter.next();
			owner.getTree().addSelectionPath(path);
		}
	}
	
	private boolean moveNode(DefaultMutableTreeNode node)
	{
		try {
			TreePosition tp = TreeNavigator.parentNextPosition(node);
			if (!isMovable(tp)) return false;
			DefaultTreeModel tree = (DefaultTreeModel) owner.getTree().getModel();
			tree.removeNodeFromParent(node);
			tree.insertNodeInto(node, tp.node, tp.index);
			// The path is taken after insertion, so it points to the new location.
			movedPaths.add(new TreePath(node.getPath()));
			return true;
		} catch (Exception _ex) {
			return false; }
	}
	
	private boolean isMovable(TreePosition position)
	{
		if (position == null) return false;
		Object o = position.node.getUserObject();
		return (o instanceof Bookmark) || (o instanceof ModuleNode);
	}
}
