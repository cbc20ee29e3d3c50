package app.tree;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

/**
 * Puts what a message to the makers needs (as SupportAction tells it) on the clipboard, to be pasted into the
 * message.
 */
class FeedbackAction extends ActionBase {
    final MainWindow host;

    FeedbackAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        // With no clipboard owner, nothing is told when another program takes the clipboard.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(SupportAction.describe()), null);
    }
}
