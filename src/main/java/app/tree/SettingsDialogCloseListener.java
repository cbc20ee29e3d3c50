/*
 * Handles a close request on the settings dialog: without changes it is cancelled at once, and
 * with changes the user is asked to save or cancel.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SettingsDialogCloseListener extends WindowAdapter {
    final SettingsDialog owner;
	private SettingsDialogCloseListener(SettingsDialog settingsDialog) {
		owner = settingsDialog;
	}

	/**
	 * The tag is not used; it only selects this package-visible constructor over the private one.
	 */
	SettingsDialogCloseListener(SettingsDialog settingsDialog, AccessTag tag) {
		this(settingsDialog);
	}
    @Override
    public void windowClosing(WindowEvent e) {
		boolean silent = Flags.isQuiet();
		if ( ! SettingsDialog.checkChanges(owner) ) {
			SettingsDialog.cancelDialog(owner);
		} else {
			int choice = DialogReporter.askChoice(SettingsDialog.getTitleKey(owner), SettingsDialog.getFrame(owner).getGraphicsConfiguration());
			// Answer 0 saves, answer 1 cancels, and any other answer calls neither, keeping the
			// unsaved settings.
			if ( choice == 0 ) {
				SettingsDialog.triggerSave(owner);
				if ( ! silent ) return; 
			}
			if ( choice == 1 ) {
				SettingsDialog.cancelDialog(owner);
			}
		}
	}  
}
