package app.tree;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * The editor of the adjustment cells of the item browser of a project: a text field that selects its whole text when
 * it gets the focus at the start of an edit, so that what is typed replaces the value.
 */
class SelectOnFocus extends AbstractCellEditor implements TableCellEditor {
    private final SelectOnFocusField field = new SelectOnFocusField(this);

    /* Set when an edit starts, cleared by the field once it has selected its text. */
    private boolean armed;

    SelectOnFocus(Workspace session) {
        // Enter in the field ends the edit and commits its text.
        field.addActionListener(e -> stopCellEditing());
    }

    static boolean isArmed(SelectOnFocus editor) {
        return editor.armed;
    }

    static void setArmed(SelectOnFocus editor, boolean armed) {
        editor.armed = armed;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
            int column) {
        // A null value shows as an empty field.
        field.setText(value == null ? "" : value.toString());
        // Armed on every edit start, so the text is selected each time, not only the first.
        armed = true;
        return field;
    }

    @Override
    public Object getCellEditorValue() {
        // The text as typed, a String whatever type the cell held.
        return field.getText();
    }
}
