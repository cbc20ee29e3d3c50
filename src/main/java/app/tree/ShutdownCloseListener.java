/*
 * Handles a close request on the main window by notifying it through MainWindow2.notifyClosedOf.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ShutdownCloseListener extends WindowAdapter {
	
	final MainWindow2 owner;
	
	ShutdownCloseListener(MainWindow2 mainFrame) {
		owner = mainFrame;
	}
	
    @Override
    public void windowClosing(WindowEvent e) {
		MainWindow2.notifyClosedOf(owner);	
	}
}
