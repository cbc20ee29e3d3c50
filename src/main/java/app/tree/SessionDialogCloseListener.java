/*
 * Handles a close request on the session window: when isDoneOf is false it cancels at once, and
 * otherwise the user chooses between dismissOf and cancelOf.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SessionDialogCloseListener extends WindowAdapter {
    final FrameWindow owner;
	SessionDialogCloseListener(FrameWindow sessionWindow) {
		owner = sessionWindow;
	}
    @Override
    public void windowClosing(WindowEvent e) {
		boolean silent = Node.getCurrentPath() == null;
		if ( ! FrameWindow.isDoneOf(owner) ) {
			FrameWindow.cancelOf(owner);
		} else {
			int answer = DialogReporter.askChoice(FrameWindow.getTitle(owner), FrameWindow.getFrame(owner).getGraphicsConfiguration());
			// Answer 0 calls dismissOf, answer 1 cancelOf, and any other answer calls neither.
			if ( answer == 0 ) {
				FrameWindow.dismissOf(owner);
				if ( silent ) {
					return;
				}
			}
			if ( answer == 1 ) {
				FrameWindow.cancelOf(owner);
			}
		}
	}  
}
