/*
 * Right-aligned table cell renderer that writes numbers with the default locale's number format.
 */
package app.tree;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows numbers right-aligned in the local format. */
class NumberRenderer extends DefaultTableCellRenderer {
    NumberRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    protected void setValue(Object value) {
        // A null value shows an empty cell; a non-number shows its toString; 1234.5 shows as
        // 1,234.5 in an English locale.
        setText(value instanceof Number ? NumberFormat.getInstance().format(value) : value == null ? "" : value.toString());
    }
}
