package app.tree;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of a settings block as TablePanel2 edits them: a row a field, with its key, value and comment. It edits a
 * copy of the block, which the panel hands back once the edit is accepted.
 */
class RowTableModel extends AbstractTableModel {
    private static final String[] COLUMNS = { HeaderField.KEY, "value", HeaderField.COMMENT };

    private final SettingsBlock source;
    private final boolean readOnly;
    private boolean dirty;

    RowTableModel(SettingsBlock config, boolean readOnly) {
        this.source = new SettingsBlock(config);
        this.readOnly = readOnly;
    }

    SettingsBlock getSource() {
        return source;
    }

    boolean isDirty() {
        return dirty;
    }

    /** Notes a change of the rows and shows it. */
    void changed() {
        dirty = true;
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return source.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        // The labels are looked up from the column keys.
        return TextUtil.label(COLUMNS[column]);
    }

    @Override
    public Object getValueAt(int row, int column) {
        HeaderField field = source.get(row);
        // A missing field shows as an empty row, not as an error.
        if (field == null) {
            return null;
        }
        // Column 2, and any other index, shows the comment.
        return column == 0 ? field.getKey() : column == 1 ? field.getValue() : field.getComment();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // All three columns are editable, unless the model is read-only.
        return !readOnly;
    }

    /** A field is not changed in place: the row takes a new field with the edited cell. */
    @Override
    public void setValueAt(Object value, int row, int column) {
        HeaderField field = source.get(row);
        // The read-only test is repeated here for calls that bypass isCellEditable.
        if (field == null || readOnly) {
            return;
        }
        // A null cell value is stored as "".
        String text = value == null ? "" : value.toString();
        List<HeaderField> fields = source.getEntries();
        fields.set(row, new HeaderField(column == 0 ? text : field.getKey(), column == 1 ? text : field.getValue(),
                column == 2 ? text : field.getComment()));
        // Marks the edit without a full refresh; changed() is for changes to the whole table.
        dirty = true;
        fireTableRowsUpdated(row, row);
    }
}
