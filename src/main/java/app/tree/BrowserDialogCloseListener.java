/*
 * Handles a close request on the item browser: an unlocked browser with changes asks the user
 * through DialogReporter.askChoice, and any other state runs invokeCloseWithoutSave at once.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class BrowserDialogCloseListener extends WindowAdapter {
    final ItemBrowser owner;
	private BrowserDialogCloseListener(ItemBrowser pane) {
		owner = pane;
	}

	BrowserDialogCloseListener(ItemBrowser pane, AccessTag tag) {
		this(pane);
	}
    @Override
    public void windowClosing(WindowEvent e) {
		boolean shouldSaveOnExit = CatalogItemBase.getFlag();
		// A locked browser skips the prompt and closes without saving, even when it is modified.
		boolean closing = ! ItemBrowser.getLocked(owner) && ItemBrowser.isModifiedStatic(owner);
		if ( ! closing ) {
			ItemBrowser.invokeCloseWithoutSave(owner);
		} else {
			int result =  DialogReporter.askChoice(ItemBrowser.getTitle(owner), ItemBrowser.getFrame(owner).getGraphicsConfiguration());
			// Answer 0 runs invokeCloseWithSave, answer 1 invokeCloseWithoutSave, and any other
			// answer runs neither.
			if ( result == 0 ) {
				ItemBrowser.invokeCloseWithSave(owner);
				if ( shouldSaveOnExit) {
					return;
				}
			}
			if ( result == 1 ) {
				ItemBrowser.invokeCloseWithoutSave(owner);
			}
		}
	}  
}
