/*
 * On close, stores -1 as the option dialog's result before disposing its frame, so closing the
 * window yields result -1.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ProgressFrameCloseListener extends WindowAdapter {
	
	final OptionDialog owner;
	ProgressFrameCloseListener(OptionDialog dialog) {
		owner = dialog;
	}
	
    @Override
    public void windowClosing(WindowEvent e) {
		OptionDialog.setResult(owner, -1);
		OptionDialog.getFrame(owner).dispose();
	}
}
