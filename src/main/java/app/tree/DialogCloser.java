package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Closes its dialog when its button is pressed.
 */
class DialogCloser implements ActionListener {
    private final JDialog dialog;

    DialogCloser(JDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Disposes rather than hides, which releases the dialog's window resources.
        dialog.dispose();
    }
}
