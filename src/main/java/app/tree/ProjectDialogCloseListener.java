/*
 * Handles a close request on the table window: an unmodified window runs requestDispose at once,
 * and a modified one asks the user to choose requestClose or requestDispose.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ProjectDialogCloseListener extends WindowAdapter {
    final TableWindow2 owner;
	private ProjectDialogCloseListener(TableWindow2 projectDialog) {
		owner = projectDialog;
	}
    @Override
	public void windowClosing(WindowEvent e) {
		boolean silent = TreeItem.getFlagOffset() != 0;
		if ( ! owner.isModified() ) {
			TableWindow2.requestDispose(owner);
		} else {
			int answer = DialogReporter.askChoice(TableWindow2.getTitle(owner), TableWindow2.getFrame(owner).getGraphicsConfiguration());
			// Answer 0 calls requestClose, answer 1 requestDispose, and any other answer calls
			// neither.
			if ( answer == 0 ) {
				TableWindow2.requestClose(owner);
				if ( silent ) {
					return;
				}
			}
			if ( answer == 1 ) {
				TableWindow2.requestDispose(owner);
			}
		}
	} 
	
	/**
	 * The marker is not used; it only selects this package-visible constructor over the private
	 * one.
	 */
	ProjectDialogCloseListener(TableWindow2 owner, RefreshOnPressListener marker) {
		this(owner);
	}
}
