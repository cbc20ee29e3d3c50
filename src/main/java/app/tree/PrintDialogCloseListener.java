package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PrintDialogCloseListener extends WindowAdapter {
    final PrintPreviewDialog owner;
	private PrintDialogCloseListener(PrintPreviewDialog previewDialog) {
		owner = previewDialog;
	}
    @Override
    public void windowClosing(WindowEvent e) {
		boolean silent = Flags.isQuiet();
		// Without changes it cancels at once, with no prompt.
		if ( ! PrintPreviewDialog.isModified(owner) ) {
			PrintPreviewDialog.cancel(owner);
		} else {
			// Answer 0 commits, 1 cancels; any other answer does neither here.
			int choice = DialogReporter.askChoice(PrintPreviewDialog.getTitle(owner), PrintPreviewDialog.getFrame(owner).getGraphicsConfiguration());
			if ( choice == 0 ) {
				PrintPreviewDialog.commit(owner);
				if ( ! silent ) return; 
			}
			if ( choice == 1 ) {
				PrintPreviewDialog.cancel(owner);
			}
		}
	}  
}
