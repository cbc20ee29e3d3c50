package app.tree;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Shows the records that a search found in a dialog, in a scroll pane sized to them.
 */
class RecordSearchView extends SearchPanel {
    RecordSearchView(Component parent, String title, SearchModel found) {
        super(parent, title, found);
    }

    @Override
    JScrollPane pane(SearchModel found) {
        // The same search model fills both arguments of the pane.
        return new SizedRecordScrollPane(this, found, found);
    }
}
