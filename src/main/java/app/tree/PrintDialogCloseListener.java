/*
 * Handles a close request on the tree table window: an unchanged window is cancelled at once,
 * while a changed one asks the user to save or cancel.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PrintDialogCloseListener extends WindowAdapter {
    final TreeTableWindow owner;
	private PrintDialogCloseListener(TreeTableWindow previewDialog) {
		owner = previewDialog;
	}
    @Override
    public void windowClosing(WindowEvent e) {
		boolean silent = Flags.isQuiet();
		if ( ! owner.isChanged() ) {
			TreeTableWindow.invokeCancel(owner);
		} else {
			int choice = DialogReporter.askChoice(TreeTableWindow.getTitle(owner), TreeTableWindow.getFrame(owner).getGraphicsConfiguration());
			// Answer 0 saves, answer 1 cancels, and any other answer calls neither, keeping the
			// changes.
			if ( choice == 0 ) {
				TreeTableWindow.invokeSave(owner);
				if ( ! silent ) return; 
			}
			if ( choice == 1 ) {
				TreeTableWindow.invokeCancel(owner);
			}
		}
	}  
}
