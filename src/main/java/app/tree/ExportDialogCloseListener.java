/*
 * Handles a close request on the export dialog: without modifications callOnReset runs at once,
 * and with modifications the user chooses between callOnApply and callOnReset.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExportDialogCloseListener extends WindowAdapter {
    final ExportDialog2 owner;	
	private ExportDialogCloseListener(ExportDialog2 treePane) {
		owner = treePane;
	}

	/**
	 * The tag is not used; it only selects this package-visible constructor over the private one.
	 */
	ExportDialogCloseListener(ExportDialog2 treePane, AccessTag tag) {
		this(treePane);
	}
    @Override
    public void windowClosing(WindowEvent e) {
		boolean silent = CatalogItemBase.isUnflagged();
		if ( ! ExportDialog2.callIsModified(owner) ) {
			ExportDialog2.callOnReset(owner);
		} else {
			int choice = DialogReporter.askChoice(ExportDialog2.getTitle(owner), ExportDialog2.getFrame(owner).getGraphicsConfiguration());
			// Answer 0 applies, answer 1 resets, and any other answer calls neither, so the
			// modifications stay pending.
			if ( choice == 0 ) {
				ExportDialog2.callOnApply(owner);
				if ( ! silent ) {
					return;
				}
			}	
			if ( choice == 1 ) {
				ExportDialog2.callOnReset(owner);
			}				
		}
	}  
}
