package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Shows a catalogue of the project that the user picks if it was hidden, else hides it.
 */
class VisibilityAction extends ActionBase {
    final MainWindow host;

    VisibilityAction(MainWindow window, String text) {
        super(window, text);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        Workspace document = MainWindow.getDocument(host);
        // The list holds the project's catalogues. Cancelling returns null and changes nothing.
        Object chosen = JOptionPane.showInputDialog(MainWindow.getFrame(host), null, MainWindow.getTitle(host),
                JOptionPane.PLAIN_MESSAGE, null, document.getSourceList().toArray(), null);
        if (chosen != null) {
            // Entries must be Catalog. Visibility is kept by name, so catalogues with the same
            // name switch together.
            String name = ((Catalog) chosen).getName();
            document.setAllowed(name, !document.isAllowed(name));
            MainWindow.refreshLayoutFor(host);
        }
    }
}
