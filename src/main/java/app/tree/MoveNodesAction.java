/*
 * Action that assigns every selected item to every selected group of the owner TreeBrowser, then
 * repaints the left tree; it is enabled only when the owner was not read-only at construction.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class MoveNodesAction extends AbstractAction
{
	final TreeBrowser owner;

	MoveNodesAction(TreeBrowser owner)
	{
		this.owner = owner;
		TextUtil.applyText(this, name);
		this.setEnabled(!TreeBrowser.isReadOnly(owner));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		TreeBrowser.collectSelectedItemsFor(owner);

		// Groups are collected only after items are known to exist.
		if (TreeBrowser.getSelectedItems(owner).isEmpty())
			return;

		TreeBrowser.collectSelectedGroupsFor(owner);

		// Each item is paired with each group, so 2 items and 3 groups give 6 updateGroupFor
		// calls.
		for (ModuleNode item : TreeBrowser.getSelectedItems(owner))
		{
			for (TreeNode5 group : TreeBrowser.getSelectedGroups(owner))
			{
				TreeBrowser.updateGroupFor(owner, item, group);
			}
		}
		TreeBrowser.getLeftTree(owner).treeDidChange();
	}

	private final static String name;
	// Decodes the encoded action text.
	static
	{
		int key = 8;
		char[] chars = "".toCharArray();
		int i = 0;
		if (chars.length > 0) do
		{
			chars[i] = (char) (key ^ chars[i]
					^ (i % 7 == 0 ? 26 : (i % 7 == 1 ? 4 : (i % 7 == 2 ? 98 : (i % 7 == 3 ? 84 : (i % 7 == 4 ? 15 : (i % 7 == 5 ? 5 : 38)))))) );
			i++;
		} while (i < chars.length);
		name = new String(chars).intern();
	}
}
