package app.tree;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.AbstractAction;

/** Copies the table of what a SelectionDialog has picked, a page a row and a record a column, as CSV text. */
class ExtrasAction extends AbstractAction {
    private final SelectionDialog owner;

    ExtrasAction(SelectionDialog owner) {
        this.owner = owner;
        TextUtil.setActionName(this, "Copy");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Nothing is written to a file. The CSV goes into this buffer and from there to the
        // clipboard.
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        SelectionDialog.writeSelectionTo(owner, new CsvWriter(out, SelectionDialog.getModel(owner)));
        // Flushed so all that was written is in the text before it is copied.
        out.flush();
        StringSelection selection = new StringSelection(text.toString());
        // The selection serves as its own clipboard owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }
}
