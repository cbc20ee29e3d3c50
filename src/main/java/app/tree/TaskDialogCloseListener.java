/*
 * Handles a close request on the selection dialog by passing the stored dialog to
 * SelectionDialog.close.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TaskDialogCloseListener extends WindowAdapter {
	
	final SelectionDialog owner;
	TaskDialogCloseListener(SelectionDialog dialog) {
		owner = dialog;
	}
    @Override
    public void windowClosing(WindowEvent e) {
		SelectionDialog.close(owner);
	}
}
