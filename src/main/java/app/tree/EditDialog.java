package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Picks tags of the project (a page's links, see LoginForm): lists them with the given ones chosen; what is chosen
 * when the list is accepted is its result. Read-only, it only shows them.
 */
class EditDialog
{
	private final String title;
	private final boolean readOnly;
	private final GraphicsConfiguration gc;
	private final JList<Tag> list;

	EditDialog(String title, Workspace workspace, Collection<Tag> chosen, boolean readOnly, GraphicsConfiguration gc)
	{
		this.title = title;
		this.readOnly = readOnly;
		this.gc = gc;
		// Lists every item of the workspace in the reader's order. Chosen tags missing from the
		// workspace are never selected, so they drop out of the result.
		List<Tag> tags = new ArrayList<Tag>(workspace.getReader().getItems());
		list = new JList<Tag>(tags.toArray(new Tag[0]));
		// Disabled when read-only, so the selection cannot change.
		list.setEnabled(!readOnly);
		for (int i = 0; i < tags.size(); i++)
		{
			if (chosen.contains(tags.get(i)))
			{
				list.addSelectionInterval(i, i);
			}
		}
	}

	/** Shows the list; true once it is accepted (never when read-only). */
	boolean showDialog()
	{
		JOptionPane pane = new JOptionPane(new JScrollPane(list), JOptionPane.PLAIN_MESSAGE,
				readOnly ? JOptionPane.DEFAULT_OPTION : JOptionPane.OK_CANCEL_OPTION);
		// JOptionPane's dialog is modal, so setVisible returns only after it closes.
		pane.createDialog(null, title).setVisible(true);
		// Closing the window leaves a value other than OK, which counts as a cancel.
		return !readOnly && Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue());
	}

	List<Tag> getSelectedItems()
	{
		return list.getSelectedValuesList();
	}
}
