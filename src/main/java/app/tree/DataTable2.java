package app.tree;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/** The table of DataTablePanel. */
class DataTable2 extends JTable {
    DataTable2(TableModel model) {
        super(model);
    }

    /** Sets the height of the rows, never below that of the table's font. */
    void setPreferredRowHeight(int height) {
        // A height below the font's line height would clip the text. For example, 10 with a font
        // height of 16 gives 16.
        setRowHeight(Math.max(height, getFontMetrics(getFont()).getHeight()));
    }
}
