/*
 * Handles close and activation of the owner's window: closing asks the user only when there are
 * changes, and activation refreshes the window's table from the owner's current state.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.tree.TreeNode;

class WorkspaceWindowListener extends WindowAdapter {
    final Refreshable owner;	
	WorkspaceWindowListener(Refreshable refreshable) {
		owner = refreshable;
	}
    @Override
    public void windowClosing(WindowEvent e) {
		boolean shouldSave = Node.getCurrentPath() == null;
		if ( ! Refreshable.isChanged(owner) ) {
			Refreshable.dismiss(owner);
		} else {
			int choice = DialogReporter.askChoice(Refreshable.getTitle(owner), Refreshable.getFrame(owner).getGraphicsConfiguration());
			// Answer 0 saves, answer 1 dismisses, and any other answer calls neither, keeping the
			// changes.
			if ( choice == 0 ) {
				Refreshable.save(owner);
				if ( shouldSave ) {
					return;
				}
			}
			if ( choice == 1 ) {
				Refreshable.dismiss(owner);
			}
		}
	}  
	
    /**
     * On each activation, reads the table model, zones and filters from the owner and refreshes
     * the table with them and the owner's current revision.
     */
    @Override
    public void windowActivated(WindowEvent e) {
		Table  window = Refreshable.getWindowModel(owner);
		TreeNode[]  zones = Refreshable.getZones(owner);
		Filter tags =  Refreshable.getFilters(owner);
		window.refresh(zones, tags, owner.getRevision());
	}
}
