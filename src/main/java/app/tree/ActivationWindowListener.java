package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ActivationWindowListener extends WindowAdapter {
	
	/**
	 * Asks the main window to confirm closing when it is closing
	 * and marks it as shown when it is activated.
	 */
	final MainWindow owner;
	
	private ActivationWindowListener(MainWindow about) {
		owner = about;
	}
	ActivationWindowListener(MainWindow about, Object unused) {
		this(about);
	}
    @Override
    public void windowClosing(WindowEvent e) {
		// Closing only asks for confirmation; the outcome is left to confirmCloseFor.
		MainWindow.confirmCloseFor(owner, MainWindow.getFrame(owner).getGraphicsConfiguration());
	}
    @Override
    public void windowActivated(WindowEvent e) {
		// Marked shown on every activation, not just the first.
		MainWindow.setShownFor(owner, true);
	}
}
