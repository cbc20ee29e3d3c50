package app.tree;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Shows what a search found (a SearchModel) in a dialog, which is confirmed with OK or dropped with Cancel.
 */
class SearchPanel {
    private final boolean confirmed;

    SearchPanel(Component parent, String title, SearchModel found) {
        // The dialog is modal, so the answer is known when the constructor returns; closing the
        // window counts as not confirmed.
        confirmed = JOptionPane.showConfirmDialog(parent, pane(found), title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
    }

    JScrollPane pane(SearchModel found) {
        return new SearchScrollPane(this, found, found);
    }

    boolean isConfirmed() {
        return confirmed;
    }
}
