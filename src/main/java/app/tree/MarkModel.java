package app.tree;

import java.awt.BorderLayout;
import java.awt.event.MouseListener;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

/**
 * A tab of MainWindow2: the items that the window's merger keeps, in a table with a tick column, then the item's
 * threat, module, value, measure and share in the tab's record (their general values in the tab without one).
 * A click in the tick column ticks a row, shift ticks the rows up to it as the last one (RowSelectionHandler); a
 * click on a header sorts the rows by its column, rising then falling, and one on the tick column's header gives
 * back the merger's order (HeaderClickListener); the header of the sorted column is marked (MarkedRowRenderer).
 */
public class MarkModel extends JPanel {
    private final RowMerger merger;
    private final Record record;
    private final Rows rows = new Rows();
    private final JTable table = new JTable(rows);
    /**
     * Kept so that setTickHandler can remove it again.
     */
    private final MouseListener ticks = new RowSelectionHandler(this, null);

    public MarkModel(RowMerger merger, Record record) {
        super(new BorderLayout());
        this.merger = merger;
        this.record = record;
        table.getTableHeader().setDefaultRenderer(new MarkedRowRenderer(this));
        table.getTableHeader().addMouseListener(new HeaderClickListener(this));
        table.addMouseListener(ticks);
        add(new JScrollPane(table), BorderLayout.CENTER);
        refresh();
    }

    static JTable getTable(MarkModel panel) {
        return panel.table;
    }

    static JTableHeader getView(MarkModel panel) {
        return panel.table.getTableHeader();
    }

    static Rows getModel(MarkModel panel) {
        return panel.rows;
    }

    static Rows getTableModel(MarkModel panel) {
        return panel.rows;
    }

    static Rows getState(MarkModel panel) {
        return panel.rows;
    }

    /** Handles the clicks in the tick column with the handler given instead. */
    void setTickHandler(MouseListener handler) {
        // Only the original handler is removed; a handler set by an earlier call stays attached.
        table.removeMouseListener(ticks);
        table.addMouseListener(handler);
    }

    public Record getRecord() {
        return record;
    }

    /** The items shown, in the order shown. */
    public List<Item> getRecords() {
        // A copy, so callers cannot change the rows behind the table's back.
        return new ArrayList<>(rows.items);
    }

    /** Takes the items that the merger keeps now. */
    public void refresh() {
        rows.items.clear();
        rows.items.addAll(merger.merge().getSelected());
        // Ticks are stored by row index, so they are dropped whenever the rows are replaced.
        rows.ticked.clear();
        // Applies the current sort column again and tells the table that its data changed.
        rows.sort();
    }

    /** Writes the rows shown, a line each, their cells apart by tabs. */
    public void writeReport(PrintWriter out) {
        for (int row = 0; row < rows.getRowCount(); row++) {
            StringBuilder line = new StringBuilder();
            // Starts at 1 so the tick column is left out: five cells per line.
            for (int column = 1; column < rows.getColumnCount(); column++) {
                line.append(column > 1 ? "\t" : "").append(rows.getValueAt(row, column));
            }
            out.println(line);
        }
        out.flush();
    }

    /** The items, their ticks, and the column they are sorted by (none: -1). */
    class Rows extends AbstractTableModel {
        private final List<Item> items = new ArrayList<>();
        private final BitSet ticked = new BitSet();
        private int sortColumn = -1;
        private boolean falling;

        @Override
        public int getRowCount() {
            return items.size();
        }

        @Override
        public int getColumnCount() {
            // The tick column plus the five item columns; valueOf's default case covers column 5.
            return 6;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Boolean makes the table draw the tick column as check boxes.
            return column == 0 ? Boolean.class : Object.class;
        }

        @Override
        public Object getValueAt(int row, int column) {
            return column == 0 ? (Object) ticked.get(row) : valueOf(items.get(row), column);
        }

        private Object valueOf(Item item, int column) {
            switch (column) {
            case 1:
                return item.getKey();
            case 2:
                return item.getModule();
            case 3:
                // Without a record, the item's general values are shown.
                return record == null ? item.getQuantity() : item.getQuantity(record);
            case 4:
                return record == null ? item.getMeasure() : item.getMeasure(record);
            default:
                return record == null ? item.getBrush() : item.getBrushFor(record);
            }
        }

        /** The column sorted by, which the header marks. */
        int getRow() {
            return sortColumn;
        }

        boolean isSelected(int row) {
            return ticked.get(row);
        }

        void setSelected(int row, boolean selected) {
            ticked.set(row, selected);
        }

        void clearSelected(int row) {
            ticked.clear(row);
        }

        void toggleSelected(int row) {
            ticked.flip(row);
        }

        /** Ticks the row alone. */
        void selectOnly(int row) {
            ticked.clear();
            ticked.set(row);
        }

        /** Sorts by the column, the other way round when it is sorted by already. */
        void toggleSort(int column) {
            // Clicking the same column flips the direction; a new column always starts rising.
            falling = column == sortColumn && !falling;
            sortColumn = column;
            sort();
        }

        /** Gives back the merger's order. */
        void clearSortState() {
            // The merger's order is not kept anywhere, so it is fetched again from the merger.
            sortColumn = -1;
            falling = false;
            items.clear();
            items.addAll(merger.merge().getSelected());
            ticked.clear();
        }

        private void sort() {
            // Column 0 (ticks) and -1 (none) leave the order as it is; the table is still told
            // about the change.
            if (sortColumn > 0) {
                // List.sort is stable, so rows with equal keys keep their order relative to each
                // other.
                Comparator<Item> order = (first, second) -> compare(sortKey(first), sortKey(second));
                items.sort(falling ? order.reversed() : order);
                // Rows have moved, so the ticks stored by index no longer fit them.
                ticked.clear();
            }
            fireTableDataChanged();
        }

        /** Numbers by their value, the rest by their text. */
        private Object sortKey(Item item) {
            Object value = valueOf(item, sortColumn);
            if (value instanceof Quantity) {
                // Numbers compare by value, so 9 comes before 10; compared as text, "10" would
                // come first.
                return ((Quantity) value).getDoubleValue();
            }
            if (value instanceof Measure) {
                return ((Measure) value).value();
            }
            if (value instanceof CashFlow) {
                return (double) ((CashFlow) value).getAmount();
            }
            return String.valueOf(value);
        }

        private int compare(Object first, Object second) {
            // Any pair that is not two numbers, a number against text included, is compared as
            // text; a null value reads as "null".
            if (first instanceof Double && second instanceof Double) {
                return Double.compare((Double) first, (Double) second);
            }
            return String.valueOf(first).compareTo(String.valueOf(second));
        }
    }
}
