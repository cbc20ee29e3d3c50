package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards close events of the project frame to the frame.
 */
	
class MainWindowCloseListener extends WindowAdapter {
	final ProjectFrame owner;
	private MainWindowCloseListener(ProjectFrame mainWindow) {
		owner = mainWindow;
	}
    @Override
    public void windowClosing(WindowEvent e) {
		// Closing is handed to triggerClose; nothing is disposed here.
		ProjectFrame.triggerClose(owner);
	}  

	MainWindowCloseListener(ProjectFrame owner, PlaceholderMarker marker) {
		this(owner);
	}
}
