package app.tree;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.AbstractAction;

/** Opens a connection with the settings of the connection panel and tells whether it could be opened. */
class PanelMenuAction extends AbstractAction {
    private final ConnectionPanel panel;

    PanelMenuAction(ConnectionPanel panel) {
        this.panel = panel;
        TextUtil.setActionName(this, "Test connection");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ConnectionBuilder settings = panel.applySettings();
        // Settings that cannot be applied give null, and no test runs.
        if (settings == null) {
            return;
        }
        try {
            SqlConnection connection = settings.openConnection();
            // Closed at once: only opening is tested. Its text is shown after closing, so toString
            // must not need an open connection.
            connection.close();
            DialogReporter.showInfo(panel, Display.getTitle(), connection.toString());
        } catch (SQLException ex) {
            // Only SQL failures are reported here.
            DbFactory.showError(ex);
        }
    }
}
