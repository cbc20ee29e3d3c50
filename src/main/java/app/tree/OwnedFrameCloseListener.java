/*
 * On close, disposes the owned frame when one is set; with a null frame the close event does
 * nothing here.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OwnedFrameCloseListener extends WindowAdapter {
	final OwnedFrame owner;
	
	OwnedFrameCloseListener(OwnedFrame ownedFrame) {
		owner = ownedFrame;
	}
	
    @Override
    public void windowClosing(WindowEvent e) {
		if ( OwnedFrame.getFrame(owner)!= null) OwnedFrame.getFrame(owner).dispose();
	}
    
}
