/*
 * Handles a close request on the filter frame: an unlocked frame with new changes asks the user,
 * and every other state calls commitFor directly.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FilterDialogCloseListener extends WindowAdapter {
    final MainFrame4 owner;
	private FilterDialogCloseListener(MainFrame4 pane) {
		owner = pane;
	}

	FilterDialogCloseListener(MainFrame4 pane, AccessTag tag) {
		this(pane);
	}
    @Override
    public void windowClosing(WindowEvent e) {
		boolean shouldSaveOnExit = CatalogItemBase.isUnflagged();
		// Example: a locked frame gives closing = false, so commitFor runs without a prompt.
		boolean closing = ! MainFrame4.isLocked(owner) && MainFrame4.hasNewChangesFor(owner);
		if ( ! closing ) {
			MainFrame4.commitFor(owner);
		} else {
			int result =  DialogReporter.askChoice(MainFrame4.getTitleOf(owner), MainFrame4.getFrameOf(owner).getGraphicsConfiguration());
			// Answer 0 calls refreshAllFor, answer 1 commitFor, and any other answer calls
			// neither.
			if ( result == 0 ) {
				MainFrame4.refreshAllFor(owner);
				if ( ! shouldSaveOnExit) {
					return;
				}
			}
			if ( result == 1 ) {
				MainFrame4.commitFor(owner);
			}
		}
	}  
}
