package app.tree;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JFrame;

/** Imports (mode 1) or exports (mode 2) the names and labels of the workspace's settings through a file. */
public class SettingsTransferAction extends TransferAction {
    private final JFrame owner;
    private final int mode;

    SettingsTransferAction(JFrame owner, int mode) {
        this.owner = owner;
        this.mode = mode;
        // Any mode other than 1 counts as an export, here and in actionPerformed.
        TextUtil.setActionName(this, mode == 1 ? "Import settings..." : "Export settings...");
        // The action starts disabled.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (mode == 1) {
                SettingsTransfer.loadSettings(owner, workspace);
            } else {
                SettingsTransfer.saveSettings(owner, workspace);
            }
        } catch (ConnectionException cancelled) {
            // the user chose no file
        } catch (IOException ex) {
            // Read and write errors are shown in a dialog; any other exception is passed on.
            DialogReporter.reportError(workspace, Display.getTitle(), ex);
        }
    }
}
