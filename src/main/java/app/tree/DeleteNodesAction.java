/*
 * Swing action that gathers the module items under every selected node of the owner's left tree,
 * locks their tags, refreshes each one in the owner's history and then passes the whole set to
 * ApplyRulesAction.applyToNodesOf before repainting the tree.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class DeleteNodesAction extends AbstractAction
{
	final TreeBrowser owner;

	DeleteNodesAction(TreeBrowser owner)
	{
		this.owner = owner;
		TextUtil.applyText(this, name);
		// Enablement is fixed once, at construction, from the owner's read-only state.
		this.setEnabled(!TreeBrowser.isReadOnly(owner));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Set<ModuleNode> items = new HashSet<ModuleNode>();
		TreePath[] selectionPaths = TreeBrowser.getLeftTree(owner).getSelectionPaths();
		if (selectionPaths == null || selectionPaths.length == 0)
			return;
		for (TreePath path : selectionPaths)
		{
			Object object = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
			// Exact class comparison, so a subclass of these types matches no branch and adds
			// nothing.
			if (object.getClass() == Context2.class)
				TreeBrowser.collectRootItems(owner, items, (Context2) object);
			else if (object.getClass() == Bookmark.class)
				TreeBrowser.collectGroupItemsFor(owner, items, (Bookmark) object);
			else if (object.getClass() == ModuleNode.class)
				TreeBrowser.collectItemTreeFor(owner, items, (ModuleNode) object);

			// The set accumulates across paths, so items gathered from earlier paths are locked
			// and refreshed again on each later path.
			for (ModuleNode item : items)
			{
				item.lockTags();
				TreeBrowser.getHistory(owner).refresh(item);
			}
		}
		// Runs once, after all paths, with the combined set.
		ApplyRulesAction.applyToNodesOf(TreeBrowser.getActionHandler(owner), items);
		TreeBrowser.getLeftTree(owner).treeDidChange();
	}

	private final static String name;
	// Decodes the encoded action text.
	static
	{
		int key = 97;
		char[] chars = "".toCharArray();
		int i = 0;
		if (chars.length > 0) do
		{
			chars[i] = (char) (key ^ chars[i]
					^ (i % 7 == 0 ? 35 : (i % 7 == 1 ? 90 : (i % 7 == 2 ? 105 : (i % 7 == 3 ? 126 : (i % 7 == 4 ? 62 : (i % 7 == 5 ? 35 : 41)))))) );
			i++;
		} while (i < chars.length);
		name = new String(chars).intern();
	}
}
