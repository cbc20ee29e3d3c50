package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SettingsDialogCloseListener extends WindowAdapter {
    final PrintDialog owner;
	private SettingsDialogCloseListener(PrintDialog settingsDialog) {
		owner = settingsDialog;
	}
    @Override
    public void windowClosing(WindowEvent e) {
		boolean silent = Flags.isQuiet();
		// Without changes it rejects at once, with no prompt.
		if ( ! PrintDialog.isModified(owner) ) {
			PrintDialog.reject(owner);
		} else {
			// Answer 0 accepts, 1 rejects; any other answer does neither here.
			int choice = DialogReporter.askChoice(PrintDialog.getTitle(owner), PrintDialog.getFrame(owner).getGraphicsConfiguration());
			if ( choice == 0 ) {
				PrintDialog.accept(owner);
				if ( ! silent ) return; 
			}
			if ( choice == 1 ) {
				PrintDialog.reject(owner);
			}
		}
	}  
}
