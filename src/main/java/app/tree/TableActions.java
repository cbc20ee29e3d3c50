package app.tree;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.JTable;

/**
 * The copy and paste of a table window's value cells (OpenNavigatorAction and the windows' own paste actions):
 * copying keeps the selected block of cell values, as the window's CellSource gives them, for pasting in this
 * program, and puts them on the clipboard as text, a line a row and the cells apart by tabs; pasting writes the
 * block kept into the cells from the selected one on, as far as the table reaches. The windows' export writes their
 * table model's rows to a CSV file that the user chooses.
 */
class TableActions {
    /** The block of values copied last, by rows and columns; null before the first copy. */
    private static Object[][] copied;

    private TableActions() {
    }

    static void open(JTable table, CellSource cells) {
        int[] rows = table.getSelectedRows();
        int[] columns = table.getSelectedColumns();
        if (rows.length == 0 || columns.length == 0) {
            return;
        }
        Object[][] block = new Object[rows.length][columns.length];
        StringBuilder text = new StringBuilder();
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < columns.length; c++) {
                Object value = cells.valueAt(rows[r], table.convertColumnIndexToModel(columns[c]));
                block[r][c] = value;
                text.append(c > 0 ? "\t" : "").append(value == null ? "" : value.toString());
            }
            text.append('\n');
        }
        copied = block;
        StringSelection selection = new StringSelection(text.toString());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    /** Writes the block copied last from the selected cell on; false when there is nothing to paste or no cell. */
    static boolean paste(JTable table, CellSource cells) {
        int row = table.getSelectedRow();
        int column = table.getSelectedColumn();
        if (copied == null || row < 0 || column < 0) {
            return false;
        }
        for (int r = 0; r < copied.length && row + r < table.getRowCount(); r++) {
            for (int c = 0; c < copied[r].length && column + c < table.getColumnCount(); c++) {
                cells.setValueAt(copied[r][c], row + r, table.convertColumnIndexToModel(column + c));
            }
        }
        return true;
    }

    /** Asks for a file and lets rows write into it; a failure is reported under the title. */
    static void export(Component parent, String title, Consumer<PrintWriter> rows) {
        FileChooser chooser = new FileChooser();
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
            return;
        }
        try (PrintWriter writer = new PrintWriter(chooser.getSelectedFile(), StandardCharsets.UTF_8)) {
            rows.accept(writer);
        } catch (IOException e) {
            DialogReporter.reportError(parent, title, e);
        }
    }
}
