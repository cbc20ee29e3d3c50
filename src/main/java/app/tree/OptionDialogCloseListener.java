/*
 * Handles a close request on the tree editor dialog: an unmodified dialog is rejected at once, and
 * a modified one asks the user to accept or reject.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OptionDialogCloseListener extends WindowAdapter {
    final TreeEditorDialog owner;
	private OptionDialogCloseListener(TreeEditorDialog editDialog) {
		owner = editDialog;
	}

	/**
	 * The tag is not used; it only selects this package-visible constructor over the private one.
	 */
	OptionDialogCloseListener(TreeEditorDialog editDialog, AccessTag tag) {
		this(editDialog);
	}
    @Override
    public void windowClosing(WindowEvent e) {
		boolean silent = Flags.isQuiet();
		if ( ! TreeEditorDialog.isModified(owner) ) {
			TreeEditorDialog.triggerReject(owner);
		} else {
			int choice = DialogReporter.askChoice(TreeEditorDialog.getTitleKey(owner), TreeEditorDialog.getFrame(owner).getGraphicsConfiguration());
			// Answer 0 accepts, answer 1 rejects, and any other answer calls neither, so the edits
			// remain open.
			if ( choice == 0 ) {
				TreeEditorDialog.triggerAccept(owner);
				if (!silent) return; 
			}
			if ( choice == 1 ) {
				TreeEditorDialog.triggerReject(owner);
			}
		}
	}  
}
