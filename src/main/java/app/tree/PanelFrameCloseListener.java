/*
 * On close, disposes the renderer's frame when one is set; with a null frame the close event does
 * nothing here.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PanelFrameCloseListener extends WindowAdapter {
	final OverviewRenderer owner;
	
	PanelFrameCloseListener(OverviewRenderer ownedFrame) {
		owner = ownedFrame;
	}
	
    @Override
    public void windowClosing(WindowEvent e) {
		if ( OverviewRenderer.getFrame(owner)!= null) OverviewRenderer.getFrame(owner).dispose();
	}
    
}
