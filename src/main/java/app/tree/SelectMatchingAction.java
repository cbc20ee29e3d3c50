/*
 * Action that lets the user pick tags in a ClickAction dialog, then replaces the left tree's
 * selection with every item carrying at least one picked tag.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;

class SelectMatchingAction extends AbstractAction
{
	final TreeBrowser owner;
	/**
	 * Keeps the last confirmed tags so the dialog reopens with them.
	 */
	private Set<Tag> selectedTags = new HashSet<Tag>();

	SelectMatchingAction(TreeBrowser owner)
	{
		this.owner = owner;
		TextUtil.applyText(this, name);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		ClickAction dialog = new ClickAction(null, TreeBrowser.getSession(owner), selectedTags, false,
				TreeBrowser.getFrame(owner).getGraphicsConfiguration());
		// Cancelling keeps both the previous tags and the current selection.
		if (!dialog.confirm())
			return;
		selectedTags = dialog.result();

		TreeBrowser.getLeftTree(owner).clearSelection();
		// An empty choice still clears the selection, leaving nothing selected.
		if (selectedTags.isEmpty())
			return;
		for (ModuleNode item : TreeBrowser.getRootNode(owner).getAllItems())
		{
			// An item with several matching tags is revealed once per match.
			for (Tag tag : item.getItemSet())
			{
				boolean isRelevant = selectedTags.contains(tag);
				if (isRelevant)
					TreeBrowser.getLeftTree(owner).revealNode(item);
			}
		}
	}

	private final static String name;
	// Decodes the encoded action text.
	static
	{
		int key = 49;
		char[] chars = "".toCharArray();
		int i = 0;
		if (chars.length > 0) do
		{
			chars[i] = (char) (key ^ chars[i]
					^ (i % 7 == 0 ? 18 : (i % 7 == 1 ? 58 : (i % 7 == 2 ? 87 : (i % 7 == 3 ? 106 : (i % 7 == 4 ? 1 : (i % 7 == 5 ? 57 : 124)))))) );
			i++;
		} while (i < chars.length);
		name = new String(chars).intern();
	}
}
