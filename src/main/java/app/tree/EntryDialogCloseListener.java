package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EntryDialogCloseListener extends WindowAdapter {
    final ItemListFrame owner;
	private EntryDialogCloseListener(ItemListFrame entryListFrame) {
		owner = entryListFrame;
	}
    @Override
    public void windowClosing(WindowEvent e) {
		final boolean silent = Flags.isQuiet();
		// An inactive frame ignores the close request completely.
		if ( ! ItemListFrame.isActive(owner) ) 
			return;
		// Without changes it cancels at once, with no prompt.
		if ( ! ItemListFrame.isChanged(owner) ) {
			ItemListFrame.cancel(owner);
		} else {
			// Answer 0 saves, 1 cancels; any other answer does neither.
			int answer =  DialogReporter.askChoice(ItemListFrame.getName(owner), ItemListFrame.getFrame(owner).getGraphicsConfiguration());

			if ( answer == 0 ) {
				ItemListFrame.save(owner);
				if ( ! silent ) {
					return;
				}
			}
			if ( answer == 1 ) {
				ItemListFrame.cancel(owner);
			}
		}
	}  
}
