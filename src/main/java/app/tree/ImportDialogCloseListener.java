/*
 * Handles a close request on the import dialog: an unmodified dialog is cancelled at once, while a
 * modified one asks the user to save or cancel.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ImportDialogCloseListener extends WindowAdapter {
    final ImportDialog owner;
	private ImportDialogCloseListener(ImportDialog importDialog) {
		owner = importDialog;
	}
    @Override
    public void windowClosing(WindowEvent e) {
		boolean shouldSave = DefinitionRegistry.getContext() == null;
		if ( ! ImportDialog.isModified(owner) ) {
			ImportDialog.cancel(owner);
		} else {
			int choice = DialogReporter.askChoice(ImportDialog.getTitle(owner), ImportDialog.getFrame(owner).getGraphicsConfiguration());
			// Answer 0 saves, answer 1 cancels, and any other answer calls neither, leaving the
			// modified dialog as it is.
			if ( choice == 0 ) {
				ImportDialog.save(owner);
				if ( shouldSave ) {
					return;
				}
			}
			if ( choice == 1 ) {
				ImportDialog.cancel(owner);
			}
		}
	}  
}
