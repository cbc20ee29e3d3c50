/*
 * On close, stores -1 as the request sender's result before disposing its frame, so closing the
 * window yields result -1.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditorFrameCloseListener extends WindowAdapter {
	
	final RequestSender owner;
	EditorFrameCloseListener(RequestSender dialog) {
		owner = dialog;
	}
	
    @Override
    public void windowClosing(WindowEvent e) {
		RequestSender.setResult(owner, -1);
		RequestSender.getFrame(owner).dispose();
	}
}
