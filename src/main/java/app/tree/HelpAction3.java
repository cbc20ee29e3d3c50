package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Gives the items selected in the browser's page tree the groups selected in its catalogue tree
 * (MoveNodesAction takes them away again).
 */
final class HelpAction3 extends AbstractAction
{
	final TreeBrowser owner;

	HelpAction3(TreeBrowser owner)
	{
		this.owner = owner;
		TextUtil.localize(this);
		// The enabled state is fixed here, so a read-only browser leaves the action off for good.
		this.setEnabled(!TreeBrowser.isReadOnly(owner));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		TreeBrowser.collectSelectedItemsFor(owner);
		// Without selected items nothing is done, and the groups are not even collected.
		if (TreeBrowser.getSelectedItems(owner).isEmpty())
			return;
		TreeBrowser.collectSelectedGroupsFor(owner);
		for (ModuleNode item : TreeBrowser.getSelectedItems(owner))
		{
			for (TreeNode5 group : TreeBrowser.getSelectedGroups(owner))
			{
				TreeBrowser.assignGroup(owner, item, group);
			}
		}
		// The tree is told only once, after every item has its groups.
		TreeBrowser.getLeftTree(owner).treeDidChange();
	}
}
