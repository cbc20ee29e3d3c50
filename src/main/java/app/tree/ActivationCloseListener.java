package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// pops the workspace on close and updates the navigation buttons on activation
class ActivationCloseListener extends WindowAdapter {
	
	final Workspace owner;
	final MainWindow3 owner2;
	
	ActivationCloseListener(MainWindow3 mainFrame, Workspace body) {
		owner2 = mainFrame;
		owner = body;
	}
    @Override
    public void windowClosing(WindowEvent e) {
		// Each close pops this workspace from the stack.
		WindowStack.pop(owner);
	}

    @Override
    public void windowActivated(WindowEvent e) {
		// Prev and next buttons are updated on every activation, not just the first.
		MainWindow3.getTracker(owner2).setActions(MainWindow3.getPrevButton(owner2), MainWindow3.getNextButton(owner2));
	}


}
