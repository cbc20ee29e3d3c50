package app.tree;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JMenuItem;

/**
 * The entry menu of a catalogue's view (see TablePopupHandler): takes the values of the CSV text on the clipboard
 * into the catalogue's entries, where the view takes changes.
 */
class FifthMenuItem extends JMenuItem {
    FifthMenuItem(TablePopupHandler handler) {
        addActionListener(event -> {
            // In a read-only view the item does nothing, with no message.
            if (BrowserPanel.isReadOnly(handler.view)) {
                return;
            }
            try {
                // Clipboard content that is not text throws UnsupportedFlavorException. Like a
                // read failure, it is reported in a dialog titled with this item's text.
                Object text = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
                handler.view.readFrom(new StringReader((String) text));
            } catch (UnsupportedFlavorException | IOException e) {
                DialogReporter.reportError(BrowserPanel.getWorkspace(handler.view), getText(), e);
            }
        });
    }
}
