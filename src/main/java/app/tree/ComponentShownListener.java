/*
 * When the main frame is shown, refreshes its mode switch and then activates its current panel;
 * any exception is dropped, so a failing refresh also skips the activation.
 */
package app.tree;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ComponentShownListener extends ComponentAdapter {
	final MainFrame2 owner;
	
	ComponentShownListener(MainFrame2 mainFrame) {
		owner = mainFrame;
	}
    @Override
    public void componentShown(ComponentEvent e) {
		try {
			MainFrame2.getModeSwitch(owner).refresh();
			owner.getCurrentPanel().setActive(true);
		} catch (Exception ex) {}
	}  
}
