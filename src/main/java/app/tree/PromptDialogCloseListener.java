/*
 * Handles a close request on the profile edit dialog: a clean dialog has its changes cancelled at
 * once, while a dirty one shows a choice prompt titled with the dialog's title.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PromptDialogCloseListener extends WindowAdapter {
    final ProfileEditDialog owner;
	private PromptDialogCloseListener(ProfileEditDialog promptDialog) {
		owner = promptDialog;
	}

	/**
	 * The tag is not used; it only selects this package-visible constructor over the private one.
	 */
	PromptDialogCloseListener(ProfileEditDialog promptDialog, AccessTag tag) {
		this(promptDialog);
	}
    @Override
    public void windowClosing(WindowEvent e) {
		final boolean silent = Flags.isQuiet();
		if ( ! ProfileEditDialog.isDirty(owner) ) {
			ProfileEditDialog.cancelChanges(owner);
		} else {
			int answer = DialogReporter.askChoice(ProfileEditDialog.getTitle(owner), ProfileEditDialog.getFrame(owner).getGraphicsConfiguration());
			// Answer 0 saves the changes, answer 1 cancels them, and any other answer calls
			// neither, keeping the dialog dirty.
			if ( answer == 0 ) {
				ProfileEditDialog.saveChanges(owner);
				if ( ! silent ) {
					return;
				}
			}
			if ( answer == 1 ) {
				ProfileEditDialog.cancelChanges(owner);
			}
		}
	}  
}
