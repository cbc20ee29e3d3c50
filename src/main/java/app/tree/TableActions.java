package app.tree;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The copy and paste of a table window's value cells (OpenNavigatorAction and the windows' own paste actions):
 * copying keeps the selected block of cell values, as the window's CellSource gives them, for pasting in this
 * program, and puts them on the clipboard as text, a line a row and the cells apart by tabs; pasting writes the
 * block kept into the cells from the selected one on, as far as the table reaches. The windows' export writes their
 * table model's rows to a CSV file that the user chooses. A tree table's back and forward steps move its column
 * selection one column left or right; its context menu and its header's column selection are nested here.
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
        // Rows are passed to the CellSource as view indexes, while columns are turned into model
        // indexes first; the block keeps the order shown.
        Object[][] block = new Object[rows.length][columns.length];
        StringBuilder text = new StringBuilder();
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < columns.length; c++) {
                Object value = cells.valueAt(rows[r], table.convertColumnIndexToModel(columns[c]));
                block[r][c] = value;
                // A null cell becomes empty text, so every line holds one tab fewer than the block
                // has columns.
                text.append(c > 0 ? "\t" : "").append(value == null ? "" : value.toString());
            }
            text.append('\n');
        }
        // The values themselves are kept, not their text, so pasting in this program writes the
        // objects as they were read.
        copied = block;
        StringSelection selection = new StringSelection(text.toString());
        // The selection is also the clipboard owner; losing the clipboard to another program
        // leaves the block kept here as it is.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    /** Writes the block copied last from the selected cell on; false when there is nothing to paste or no cell. */
    static boolean paste(JTable table, CellSource cells) {
        int row = table.getSelectedRow();
        int column = table.getSelectedColumn();
        if (copied == null || row < 0 || column < 0) {
            return false;
        }
        // Cells beyond the last row or column are dropped, not wrapped: a 3-by-3 block pasted on
        // the last row writes its first row only.
        for (int r = 0; r < copied.length && row + r < table.getRowCount(); r++) {
            for (int c = 0; c < copied[r].length && column + c < table.getColumnCount(); c++) {
                // Pasting starts at the topmost selected row and leftmost selected column; the
                // rest of the selection plays no part.
                cells.setValueAt(copied[r][c], row + r, table.convertColumnIndexToModel(column + c));
            }
        }
        return true;
    }

    /** Asks for a file and lets rows write into it; a failure is reported under the title. */
    static void export(Component parent, String title, Consumer<PrintWriter> rows) {
        FileChooser chooser = new FileChooser();
        // Cancel, or an approval that names no file, writes nothing.
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
            return;
        }
        // The file is written as UTF-8, over any file of that name, and closed even when rows
        // throws; only an IOException is reported, other exceptions pass on.
        try (PrintWriter writer = new PrintWriter(chooser.getSelectedFile(), StandardCharsets.UTF_8)) {
            rows.accept(writer);
        } catch (IOException e) {
            DialogReporter.reportError(parent, title, e);
        }
    }
    static void navigateBack(JTable table) {
        moveColumn(table, -1);
    }

    static void navigateForward(JTable table) {
        moveColumn(table, 1);
    }

    /** Selects the column beside the selected one, in the rows selected; nothing without a selection or beyond. */
    private static void moveColumn(JTable table, int step) {
        int column = table.getSelectedColumn() + step;
        // The column selected before the step is tested, so with none selected (-1) a forward step
        // does not land on column 0.
        if (table.getSelectedColumn() < 0 || column < 0 || column >= table.getColumnCount()) {
            return;
        }
        table.setColumnSelectionInterval(column, column);
        // Scrolls to the new column in the first selected row, or in row 0 where no row is
        // selected.
        table.scrollRectToVisible(table.getCellRect(Math.max(table.getSelectedRow(), 0), column, true));
    }

    /**
     * The context menu of a tree table: a right click selects the cell under the pointer, unless it is selected
     * already, and shows the menu of the panel's window there, on a row that shows something.
     */
    abstract static class TableContextMenu extends MouseAdapter {
        private final JTable table;
        private final GridModel2 model;

        TableContextMenu(EditorBase panel, JTable table, GridModel2 model) {
            this.table = table;
            this.model = model;
        }

        protected abstract MenuController getMenuController();

        @Override
        public void mousePressed(MouseEvent event) {
            showMenu(event);
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            showMenu(event);
        }

        private void showMenu(MouseEvent event) {
            int row = table.rowAtPoint(event.getPoint());
            int column = table.columnAtPoint(event.getPoint());
            // Press and release both arrive here because platforms differ in which one is the
            // popup trigger; the other is dropped. A row whose object is null gets no menu.
            if (!event.isPopupTrigger() || row < 0 || column < 0 || model.rowObjectAt(row) == null) {
                return;
            }
            // A click inside the selection keeps it, so the menu acts on all the selected cells.
            if (!table.isCellSelected(row, column)) {
                table.changeSelection(row, column, false, false);
            }
            MenuController menu = getMenuController();
            if (menu != null) {
                menu.show(table, event.getX(), event.getY());
            }
        }
    }

    /**
     * The header of a tree table: a click selects the column in every row, a shift click widens the column
     * selection to it; the step is told left or right of the column selected before.
     */
    abstract static class HeaderSelectionController extends MouseAdapter {
        private final JTable table;

        HeaderSelectionController(JTable table) {
            this.table = table;
        }

        protected abstract void moveLeft();

        protected abstract void moveRight();

        protected abstract void selectLeft();

        protected abstract void selectRight();

        @Override
        public void mousePressed(MouseEvent event) {
            int column = table.getTableHeader().columnAtPoint(event.getPoint());
            // An empty table selects nothing, since setRowSelectionInterval(0, -1) would throw.
            if (column < 0 || table.getRowCount() == 0) {
                return;
            }
            ListSelectionModel columns = table.getColumnModel().getSelectionModel();
            // The lead is read before the selection changes, so the step compares the click with
            // the column selected before.
            int lead = columns.getLeadSelectionIndex();
            // Shift widens only where an anchor exists; without one the click acts as a plain one.
            boolean widen = event.isShiftDown() && columns.getAnchorSelectionIndex() >= 0;
            if (widen) {
                table.setColumnSelectionInterval(columns.getAnchorSelectionIndex(), column);
            } else {
                table.setColumnSelectionInterval(column, column);
                table.setRowSelectionInterval(0, table.getRowCount() - 1);
            }
            // A click on the column selected before, or with nothing selected before, reports no
            // step.
            if (lead >= 0 && column < lead) {
                if (widen) {
                    selectLeft();
                } else {
                    moveLeft();
                }
            } else if (lead >= 0 && column > lead) {
                if (widen) {
                    selectRight();
                } else {
                    moveRight();
                }
            }
        }
    }
}
