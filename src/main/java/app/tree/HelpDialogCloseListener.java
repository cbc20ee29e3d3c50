/*
 * Handles a close request on the log dialog by passing the stored dialog to LogDialog.close.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class HelpDialogCloseListener extends WindowAdapter {
	
	final LogDialog owner;
	
	HelpDialogCloseListener(LogDialog dialog) {
		owner = dialog;
	}
    @Override
    public void windowClosing(WindowEvent e) {
		LogDialog.close(owner);
	}
}
