/*
 * Action that lets the user pick a NodeGroup in a SelectionDialog2, then replaces the left tree's
 * selection with every item whose profile is that group.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectCreatedAction extends AbstractAction
{
	final TreeBrowser owner;
	/**
	 * Remembers the last choice and is passed back as the dialog's starting value.
	 */
	private NodeGroup settings;

	SelectCreatedAction(TreeBrowser owner)
	{
		this.owner = owner;
		TextUtil.applyText(this, name);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		SelectionDialog2 dialog = new SelectionDialog2(TreeBrowser.getSession(owner), settings,
				TreeBrowser.getFrame(owner).getGraphicsConfiguration());
		settings = dialog.getSelection();
		TreeBrowser.getLeftTree(owner).clearSelection();
		for (ModuleNode item : TreeBrowser.getRootNode(owner).getAllItems())
		{
			// Identity comparison: only items holding the same NodeGroup instance are revealed.
			if (settings == item.getProfile())
				TreeBrowser.getLeftTree(owner).revealNode(item);
		}
	}

	private final static String name;
	// Decodes the encoded action text.
	static
	{
		int key = 117;
		char[] chars = "".toCharArray();
		int i = 0;
		if (chars.length > 0) do
		{
			chars[i] = (char) (key ^ chars[i]
					^ (i % 7 == 0 ? 77 : (i % 7 == 1 ? 44 : (i % 7 == 2 ? 91 : (i % 7 == 3 ? 58 : (i % 7 == 4 ? 120 : (i % 7 == 5 ? 47 : 83)))))) );
			i++;
		} while (i < chars.length);
		name = new String(chars).intern();
	}
}
