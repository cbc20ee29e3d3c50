/*
 * Handles a close request on the panel owner by passing the stored owner to PanelOwner.close.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ReportDialogCloseListener extends WindowAdapter {
	
	final PanelOwner owner;
	
	ReportDialogCloseListener(PanelOwner dialog) {
		owner = dialog;
	}
    @Override
    public void windowClosing(WindowEvent e) {
		PanelOwner.close(owner);
	}
}
