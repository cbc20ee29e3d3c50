package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ConfirmDialogCloseListener extends WindowAdapter {
    final RecordTableDialog owner;
	private ConfirmDialogCloseListener(RecordTableDialog confirmDialog) {
		owner = confirmDialog;
	}
    @Override
    public void windowClosing(WindowEvent e) {
		final boolean silent = Flags.isQuiet();
		// Without changes it is dismissed at once, with no prompt.
		if ( ! RecordTableDialog.isChanged(owner) ) {
			RecordTableDialog.dismissFrom(owner);
			return;
		} 
		// Answer 0 finishes editing, 1 dismisses; any other answer does neither.
		int answer = DialogReporter.askChoice(RecordTableDialog.getTitle(owner), RecordTableDialog.getFrame(owner).getGraphicsConfiguration());
		if ( answer == 0 ) {
			RecordTableDialog.finishEditing(owner);
			if ( ! silent ) {
				return;
			}
		}
		if ( answer == 1 ) {
			RecordTableDialog.dismissFrom(owner);
		}
	}  
}
