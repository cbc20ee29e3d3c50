package app.tree;

import java.awt.GraphicsConfiguration;

/**
 * The window that tells about the program or helps with it: a RequestSender that shows a text to read, closed by
 * its button or its window.
 */
public class HelpDialog extends RequestSender {

    public HelpDialog(String title, String text, GraphicsConfiguration gc) {
        super(title, text, gc);
    }

    /**
     * Disposes the frame that getFrame gives for the dialog, which releases its window rather than
     * just hiding it.
     */
    static void close(HelpDialog dialog) {
        getFrame(dialog).dispose();
    }
}
