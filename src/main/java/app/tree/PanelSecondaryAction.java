package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Tells the kind of database that the URL of the connection panel names and the column types it takes. */
class PanelSecondaryAction extends AbstractAction {
    private final ConnectionPanel panel;

    PanelSecondaryAction(ConnectionPanel panel) {
        this.panel = panel;
        TextUtil.setActionName(this, "Database type");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ConnectionBuilder settings = panel.applySettings();
        // A null from applySettings leaves no URL to read, so no dialog opens.
        if (settings == null) {
            return;
        }
        String url = settings.jdbcUrl();
        DialogReporter.showInfo(panel, ConnectionPanel.canonicalDbType(url),
                String.join(", ", ConnectionPanel.getSupportedTypes(url)));
    }
}
