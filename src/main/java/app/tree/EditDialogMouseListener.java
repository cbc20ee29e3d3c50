/*
 * Lets the user edit a profile dialog's selected groups by clicking. A click builds a checkable
 * tree from the dialog's default tag set and current selection, then shows it in an OK/Cancel
 * dialog. On OK, the dialog's group set is replaced with the tree's checked items and its groups
 * text area is rewritten.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JOptionPane;

class EditDialogMouseListener extends MouseAdapter
{
	/**
	 * Two entries: index 0 is logged on each click and index 1 is translated for the dialog title.
	 */
	private static final String[] messages;
	/**
	 * The listener both reads and changes this dialog's selected-group set.
	 */
	final ProfileEditDialog panel;

	private EditDialogMouseListener(ProfileEditDialog panel)
	{
		this.panel = panel;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{		
		DebugLog.info(EditDialogMouseListener.messages[0]);
		final CheckableItemTree tree = new CheckableItemTree(ProfileEditDialog.getSettings(panel).copyTagSet().getDefault(), ProfileEditDialog.getSelectedGroups(panel));
		final ListScrollPane panel_content = new ListScrollPane(this, tree, tree);

		// show the tree in a confirmation dialog

		final int confirm_response = JOptionPane.showConfirmDialog(e.getComponent(), panel_content, TextUtil.translate(EditDialogMouseListener.messages[1]), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);

		// Cancel or closing the dialog returns a different value, so the selection stays
		// unchanged.
		if (confirm_response == JOptionPane.OK_OPTION)
		{
			// user clicked on OK button - replace the selected groups

			ProfileEditDialog.getSelectedGroups(panel).clear();
			// The clear before this call makes it a replacement, so groups unchecked in the tree
			// are dropped rather than kept.
			ProfileEditDialog.getSelectedGroups(panel).addAll(tree.getSelected());
			// This runs after the set is rebuilt so the text shows the new selection.
			ProfileEditDialog.getGroupsArea(panel).setText(ProfileEditDialog.getGroupText(panel));
		}
	}

	static
	{
		// Decode the string table
		String[] local = new String[2];
		Arrays.fill(local, "");
		int localIndex = 0;
		char segmentLength = 46;
		String encoded = "";
		int encodedLength = encoded.length();
		int encodedIndex = -1;

		while (encodedLength > 0)
		{
			encodedIndex++;
			char[] chars = encoded.substring(encodedIndex, encodedIndex + segmentLength).toCharArray();
			int charIndex = 0;

			do
			{
				int maskKey;

				switch (charIndex % 7)
				{
					case 0:
						maskKey = 62;
						break;
					case 1:
						maskKey = 49;
						break;
					case 2:
						maskKey = 24;
						break;
					case 3:
						maskKey = 109;
						break;
					case 4:
						maskKey = 55;
						break;
					case 5:
						maskKey = 46;
						break;
					default:
						maskKey = 26;
						break;
				}

				chars[charIndex] = (char) (chars[charIndex] ^ (47 ^ maskKey));
				charIndex++;
			}
			while (charIndex < chars.length);

			String value = new String(chars).intern();

			local[localIndex++] = value;
			if ((encodedIndex += segmentLength) >= encodedLength)
				break;

			segmentLength = encoded.charAt(encodedIndex);
		}

		messages = local;
	}
}
