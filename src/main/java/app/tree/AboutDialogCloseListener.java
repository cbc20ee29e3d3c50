/*
 * Handles a close request on the help dialog by passing the stored dialog to HelpDialog.close.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AboutDialogCloseListener extends WindowAdapter {
	
	final HelpDialog owner;
	
	AboutDialogCloseListener(HelpDialog dialog) {
		owner = dialog;
	}
    @Override
    public void windowClosing(WindowEvent e) {
		HelpDialog.close(owner);
	}
}
