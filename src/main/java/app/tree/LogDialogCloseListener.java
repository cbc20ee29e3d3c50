/*
 * Handles a close request on the report dialog by passing the stored dialog to ReportDialog.close.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LogDialogCloseListener extends WindowAdapter {
	
	final ReportDialog owner;
	
	LogDialogCloseListener(ReportDialog dialog) {
		owner = dialog;
	}
    @Override
    public void windowClosing(WindowEvent e) {
		ReportDialog.close(owner);
	}
}
