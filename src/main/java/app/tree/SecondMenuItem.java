package app.tree;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JMenuItem;

/** The entry menu of a catalogue's view (see TablePopupHandler): puts the selected rows on the clipboard as CSV. */
class SecondMenuItem extends JMenuItem {
    SecondMenuItem(TablePopupHandler handler) {
        addActionListener(event -> {
            StringWriter text = new StringWriter();
            handler.view.writeTo(new PrintWriter(text), true);
            // No clipboard owner is given, so nothing is told when the content is later replaced.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text.toString()), null);
        });
    }
}
