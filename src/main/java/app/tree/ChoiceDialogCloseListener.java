/*
 * Handles a close request on the entry edit dialog: a clean dialog is cancelled at once, while a
 * dirty one shows a choice prompt given the dialog's title and graphics configuration.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ChoiceDialogCloseListener extends WindowAdapter {
    final EntryEditDialog owner;
	private ChoiceDialogCloseListener(EntryEditDialog choiceDialog) {
		owner = choiceDialog;
	}

	/**
	 * The tag is not used; it only makes this package-visible constructor distinct from the
	 * private one.
	 */
	ChoiceDialogCloseListener(EntryEditDialog choiceDialog, AccessTag tag) {
		this(choiceDialog);
	}
    @Override
    public void windowClosing(WindowEvent e) {
		boolean logOK = Flags.isVerbose();
		if ( ! EntryEditDialog.accessIsDirty(owner) ) {
			EntryEditDialog.accessCancel(owner);
		} else {
			int answer = DialogReporter.askChoice(EntryEditDialog.accessTitle(owner), EntryEditDialog.accessDialog(owner).getGraphicsConfiguration());
			// Answer 0 saves, answer 1 cancels, and any other answer calls neither.
			if ( answer == 0 ) {
				EntryEditDialog.accessSave(owner);
				if ( logOK ) {
					return;
				}
			}
			if ( answer == 1 ) {
				EntryEditDialog.accessCancel(owner);
			}
		}
	}  
}
