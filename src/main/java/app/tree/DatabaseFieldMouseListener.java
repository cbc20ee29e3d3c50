package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.text.JTextComponent;

/** A double click on the database field of the connection panel selects its text for typing over. */
class DatabaseFieldMouseListener extends MouseAdapter {
    final ConnectionPanel owner;

    DatabaseFieldMouseListener(ConnectionPanel owner, Object unused) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only an exact count of 2 selects, so a third click does not select again. A source that
        // is not a text component is ignored.
        if (e.getClickCount() == 2 && e.getSource() instanceof JTextComponent) {
            ((JTextComponent) e.getSource()).selectAll();
        }
    }
}
