/*
 * Handles a close request on the selection frame: when its state is not changeable it is reset at
 * once, otherwise the user is asked whether to commit or reset.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PreviewDialogCloseListener extends WindowAdapter {
    final SelectionFrame owner;
	PreviewDialogCloseListener(SelectionFrame inspector) {
		owner = inspector;
	}
    @Override
    public void windowClosing(WindowEvent e) {
		int code = MainWindow.getMode();
		// Derived from the main window's mode: any nonzero mode sets silent to true.
		boolean silent = code != 0;
		if ( ! SelectionFrame.isChangeableOf(owner) ) {
			SelectionFrame.resetOf(owner);
		} else {
			int choice = DialogReporter.askChoice(SelectionFrame.getTitle(owner), SelectionFrame.getWindow(owner).getGraphicsConfiguration());
			// Answer 0 commits, answer 1 resets, and any other answer calls neither.
			if ( choice == 0 ) {
				SelectionFrame.commitOf(owner);
				if ( silent ) {
					return;
				}
			}
			if ( choice == 1 ) {
				SelectionFrame.resetOf(owner);
			}
		}
	}  
}
