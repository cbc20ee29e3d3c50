package app.tree;

import java.awt.Component;
import java.awt.GraphicsConfiguration;

import javax.swing.JOptionPane;

/**
 * A RequestSender that asks the user to make a choice on a component (a tree of options, a wizard page) and to
 * accept it with OK or drop it with Cancel.
 */
public class OptionDialog extends RequestSender {
    /**
     * Until show returns, the result counts as closed, so isCancelled is true.
     */
    private int result = JOptionPane.CLOSED_OPTION;

    public OptionDialog(String title, Component content, GraphicsConfiguration gc) {
        super(title, content, gc);
    }

    /** Shows the dialog and waits until the user closes it. */
    public void show() {
        result = showDialog();
    }

    public boolean isCancelled() {
        // Anything but OK, closing the window included, counts as cancelled.
        return result != JOptionPane.OK_OPTION;
    }
}
