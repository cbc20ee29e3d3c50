package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExportDialogCloseListener extends WindowAdapter {
    final TreeSplitFrame owner;	
	private ExportDialogCloseListener(TreeSplitFrame treePane) {
		owner = treePane;
	}
    @Override
    public void windowClosing(WindowEvent e) {
		boolean silent = CatalogItemBase.isUnflagged();
		// Without changes it resets at once, with no prompt.
		if ( ! TreeSplitFrame.isModifiedOf(owner) ) {
			TreeSplitFrame.onResetOf(owner);
		} else {
			// Answer 0 applies, 1 resets; any other answer does neither here.
			int choice = DialogReporter.askChoice(TreeSplitFrame.getTitleOf(owner), TreeSplitFrame.getFrameOf(owner).getGraphicsConfiguration());
			if ( choice == 0 ) {
				TreeSplitFrame.onApplyOf(owner);
				if ( ! silent ) {
					return;
				}
			}	
			if ( choice == 1 ) {
				TreeSplitFrame.onResetOf(owner);
			}				
		}
	}  
}
