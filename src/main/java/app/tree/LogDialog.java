package app.tree;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * A dialog that shows a text to read, such as a log or a help page, until it is closed.
 */
class LogDialog {
    private final JDialog dialog;

    LogDialog(Window owner, String title, String text) {
        dialog = new JDialog(owner, title);
        // The close button does not close the dialog by itself; the close listener receives the
        // request.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new HelpDialogCloseListener(this));
        // A null text shows as an empty area.
        JTextArea area = new JTextArea(text == null ? "" : text);
        area.setEditable(false);
        // Long lines wrap at word boundaries instead of scrolling sideways.
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        dialog.getContentPane().add(new JScrollPane(area));
        dialog.setSize(Flags.dialogSize(owner, 50, 50));
        Flags.center(dialog);
        // The dialog is modeless, so this returns at once and the constructor does not wait for
        // the dialog to close.
        dialog.setVisible(true);
    }

    static void close(LogDialog owner) {
        owner.dialog.dispose();
    }
}
