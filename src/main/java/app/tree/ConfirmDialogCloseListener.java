/*
 * Handles a close request on the item edit dialog: an unchanged dialog is dismissed without a
 * prompt, and a changed one asks the user whether to finish editing or dismiss.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ConfirmDialogCloseListener extends WindowAdapter {
    final ItemEditDialog owner;
	private ConfirmDialogCloseListener(ItemEditDialog confirmDialog) {
		owner = confirmDialog;
	}

	/**
	 * The tag is not used; it only selects this package-visible constructor over the private one.
	 */
	ConfirmDialogCloseListener(ItemEditDialog confirmDialog, AccessTag tag) {
		this(confirmDialog);
	}
    @Override
    public void windowClosing(WindowEvent e) {
		final boolean silent = Flags.isQuiet();
		if ( ! ItemEditDialog.isChanged(owner) ) {
			ItemEditDialog.dismissFrom(owner);
			return;
		} 
		int answer = DialogReporter.askChoice(ItemEditDialog.getTitle(owner), ItemEditDialog.getFrame(owner).getGraphicsConfiguration());
		// Answer 0 calls finishEditing, answer 1 dismissFrom, and any other answer calls neither,
		// leaving the edits in place.
		if ( answer == 0 ) {
			ItemEditDialog.finishEditing(owner);
			if ( ! silent ) {
				return;
			}
		}
		if ( answer == 1 ) {
			ItemEditDialog.dismissFrom(owner);
		}
	}  
}
