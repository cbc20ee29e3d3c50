package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Closes the browser without keeping its changes; where there are changes, only when the user confirms it.
 */
final class AboutAction3 extends AbstractAction
{
	final TreeBrowser owner;

	AboutAction3(TreeBrowser owner)
	{
		this.owner = owner;
		TextUtil.localize(this);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// This short-circuits, so the question is asked only when there are unsaved changes.
		if (!TreeBrowser.hasUnsavedChangesFor(owner)
				|| !DialogReporter.askConfirmation(TreeBrowser.getFrame(owner), TreeBrowser.getTitle(owner)))
		{
			TreeBrowser.exitWindowFor(owner);
		}
	}
}
