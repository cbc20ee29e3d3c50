package app.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The lines of the log console: a colour band for the level of each line, and its text. Text logged without a
 * newline goes on in the line that is open; a newline ends it.
 */
@SuppressWarnings("serial")
class LogTableModel extends AbstractTableModel {
    final int levelColumn = 0;
    final int messageColumn = 1;
    private final List<Color> colors = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    /**
     * True while the last line still takes text, that is, after text logged without a closing
     * newline.
     */
    private boolean open;
    /** The colour of the level whose lines are shown, null where all are. */
    private Color shown;

    void addEntry(LogLevel level, String message) {
        int first = lines.size();
        // The limit -1 keeps trailing empty parts, so "a\n" gives "a" and "", and its newline
        // closes the line.
        String[] parts = String.valueOf(message).split("\n", -1);
        for (int i = 0; i < parts.length; i++) {
            // Every part after the first comes after a newline, so it starts a new line.
            if (i > 0) {
                open = false;
            }
            // Empty parts add no line: "a\n\nb" gives the lines "a" and "b", with no blank line
            // between them.
            if (parts[i].isEmpty()) {
                continue;
            }
            // Text that goes on in an open line keeps that line's colour, whatever level the text
            // was logged with.
            if (open) {
                int last = lines.size() - 1;
                lines.set(last, lines.get(last) + parts[i]);
                fireTableRowsUpdated(last, last);
            } else {
                colors.add(colorOf(level));
                lines.add(parts[i]);
                open = true;
            }
        }
        // While a level is filtered, view rows are not list indexes, so the whole table is
        // refreshed.
        if (shown != null) {
            fireTableDataChanged();
        } else if (lines.size() > first) {
            fireTableRowsInserted(first, lines.size() - 1);
        }
    }

    private static Color colorOf(LogLevel level) {
        switch (level) {
        case ERROR:
            return Color.RED;
        case WARNING:
            return Color.ORANGE;
        default:
            return Color.WHITE;
        }
    }

    /** Shows the lines of one level: 1 the errors, 2 the warnings, 3 the information; 0 every line. */
    void selectView(int view) {
        // The view is kept as a colour, and rows are matched by their band colour. Any value other
        // than 1 to 3 shows every line.
        shown = view == 1 ? colorOf(LogLevel.ERROR) : view == 2 ? colorOf(LogLevel.WARNING)
                : view == 3 ? colorOf(LogLevel.INFO) : null;
        fireTableDataChanged();
    }

    /**
     * Rebuilt on every call, so reading a cell of a filtered table takes one pass over all lines.
     */
    private List<Integer> shownRows() {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            if (shown == null || shown.equals(colors.get(i))) {
                rows.add(i);
            }
        }
        return rows;
    }

    @Override
    public int getRowCount() {
        return shown == null ? lines.size() : shownRows().size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == levelColumn ? Color.class : String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Turns a view row into its index in the lists.
        row = shown == null ? row : shownRows().get(row);
        return column == levelColumn ? colors.get(row) : lines.get(row);
    }
}
