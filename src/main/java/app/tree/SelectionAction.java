/*
 * Lets the user pick one of the filtered catalogues in a plain input dialog over the main frame.
 * It then adds the pick as a source of the window's document and opens a MainWindow3 on it, with
 * the frame's graphics configuration.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Opens a window (MainWindow3) on a catalogue that the user picks among those offered.
 */
class SelectionAction extends ActionBase {
    final MainWindow host;

    SelectionAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        Object chosen = JOptionPane.showInputDialog(MainWindow.getFrame(host), null, MainWindow.getTitle(host),
                JOptionPane.PLAIN_MESSAGE, null, ResourceHub.getFilteredItems().toArray(), null);
        // Cancel returns null, so then nothing is added and no window opens.
        if (chosen != null) {
            Workspace document = MainWindow.getDocument(host);
            new MainWindow3(document, document.addSource((Catalog) chosen), MainWindow.getSelf(host), chosen.toString(), MainWindow.getFrame(host).getGraphicsConfiguration()).showWindow();
        }
    }
}
