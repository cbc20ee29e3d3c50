/*
 * Handles a close request on the item list frame: an inactive frame ignores it, an unchanged one
 * is cancelled, and a changed one shows a choice prompt titled with the frame's name.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EntryDialogCloseListener extends WindowAdapter {
    final ItemListFrame owner;
	private EntryDialogCloseListener(ItemListFrame entryListFrame) {
		owner = entryListFrame;
	}

	/**
	 * The tag is not used; it only selects this package-visible constructor over the private one.
	 */
	EntryDialogCloseListener(ItemListFrame entryListFrame, AccessTag tag) {
		this(entryListFrame);
	}
    @Override
    public void windowClosing(WindowEvent e) {
		final boolean silent = Flags.isQuiet();
		// Returning here leaves an inactive frame exactly as it was, without any prompt.
		if ( ! ItemListFrame.accessActive(owner) ) 
			return;
		if ( ! ItemListFrame.accessIsChanged(owner) ) {
			ItemListFrame.accessCancel(owner);
		} else {
			int answer =  DialogReporter.askChoice(ItemListFrame.accessName(owner), ItemListFrame.accessFrame(owner).getGraphicsConfiguration());

			// Answer 0 saves, answer 1 cancels, and any other answer calls neither.
			if ( answer == 0 ) {
				ItemListFrame.accessSave(owner);
				if ( ! silent ) {
					return;
				}
			}
			if ( answer == 1 ) {
				ItemListFrame.accessCancel(owner);
			}
		}
	}  
}
