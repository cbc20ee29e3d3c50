package app.tree;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** The project in a window's tool bar: its name, greyed while the project is open for reading only. */
public class ViewController extends JPanel {
    private final Workspace workspace;
    private final JLabel label = new JLabel();
    private boolean disposed;

    public ViewController(Workspace workspace) {
        super(new BorderLayout());
        this.workspace = workspace;
        this.add(this.label, BorderLayout.CENTER);
    }

    /** Shows the project's current name and state. */
    public void update() {
        if (!SwingUtilities.isEventDispatchThread()) {
            // Off the event thread the call reposts itself and returns before the label changes,
            // because Swing components may be touched only on that thread.
            SwingUtilities.invokeLater(this::update);
            return;
        }
        // The check runs on the event thread, so an update queued before dispose does nothing once
        // dispose has run.
        if (this.disposed) {
            return;
        }
        this.label.setText(this.workspace.getName2());
        this.label.setEnabled(!this.workspace.isReadOnly());
    }

    /** Leaves the project once its main window closes. */
    public void dispose() {
        // Later calls to update are harmless no-ops. removeAll takes the label out of the panel.
        this.disposed = true;
        this.removeAll();
    }
}
