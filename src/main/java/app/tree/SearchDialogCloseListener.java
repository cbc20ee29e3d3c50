package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Handles a close request on the search window: without changes it discards at once, and with
 * changes the user is asked to commit or discard.
 */
class SearchDialogCloseListener extends WindowAdapter {
    final MainWindow4 owner;
	private SearchDialogCloseListener(MainWindow4 searchBar) {
		owner = searchBar;
	}

	/**
	 * The tag is not used; it only selects this package-visible constructor over the private one.
	 */
	SearchDialogCloseListener(MainWindow4 searchBar, AccessTag tag) {
		this(searchBar);
	}
    @Override
    public void windowClosing(WindowEvent e) {
		boolean silent = CatalogItemBase.isUnflagged();
		if ( ! MainWindow4.hasChanges(owner) ) {
			MainWindow4.discard(owner);
		} else {
			int choice = DialogReporter.askChoice(MainWindow4.getTitle(owner), MainWindow4.getFrame(owner).getGraphicsConfiguration());
			// Answer 0 commits, answer 1 discards, and any other answer calls neither.
			if ( choice == 0 ) {
				MainWindow4.commit(owner);
				if ( ! silent ) {
					return;
				}
			}
			if ( choice == 1 ) {
				MainWindow4.discard(owner);
			}
		}
	}  
}
