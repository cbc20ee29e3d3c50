/*
 * Builds a modal dialog that wraps the caller's panel so that it sits above a row holding an OK
 * and a Cancel button. OK, Enter through the default button, Cancel and Escape all go through
 * close. close records the outcome in the cancelled flag before it hides and disposes the dialog,
 * so callers read isCancelled once the modal display returns. The static show hands the work to
 * ConnectionPanel and turns a ConnectionException into a CancelException.
 */
package app.tree;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/** The modal dialog around the connection panel: OK takes its settings, Cancel or Escape drops them. */
public class ConnectionDialog extends JDialog {
    /**
     * Starts true, so the dialog reports itself cancelled unless OK ran close(false).
     */
    private boolean cancelled = true;
    private final JPanel buttons = new JPanel();

    public ConnectionDialog(Frame owner, String title) {
        super(owner, title, true);
        JButton ok = new JButton(TextUtil.translate("OK"));
        ok.addActionListener(e -> close(false));
        JButton cancel = new JButton(TextUtil.translate("Cancel"));
        cancel.addActionListener(e -> close(true));
        buttons.add(ok);
        buttons.add(cancel);
        getRootPane().setDefaultButton(ok);
        getRootPane().registerKeyboardAction(e -> close(true), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    private void close(boolean cancel) {
        cancelled = cancel;
        setVisible(false);
        dispose();
    }

    /** Puts the panel above the dialog's buttons. */
    @Override
    public void setContentPane(java.awt.Container panel) {
        // This final field is null only while the superclass constructor runs, before field
        // initializers; a call at that point installs the panel as it is.
        if (buttons == null) {
            super.setContentPane(panel);
            return;
        }
        JPanel content = new JPanel(new java.awt.BorderLayout());
        content.add(panel, java.awt.BorderLayout.CENTER);
        content.add(buttons, java.awt.BorderLayout.SOUTH);
        super.setContentPane(content);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Shows the connection dialog for the settings; a cancelled dialog throws CancelException. */
    static ConnectionBuilder show(ConnectionBuilder info, String title, GraphicsConfiguration gc) throws CancelException {
        try {
            return ConnectionPanel.showDialog(info, title, gc);
        } catch (ConnectionException e) {
            throw new CancelException();
        }
    }
}
