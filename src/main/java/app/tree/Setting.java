package app.tree;

import javax.swing.JComponent;

/** A row of a settings form: a label, the field that edits the value and a status label; save stores the value. */
interface Setting {
    /**
     * These three components make one row of the form: label, field, status label.
     */
    JComponent getLabel();

    JComponent getTextField();

    JComponent getStatusLabel();

    void save();
}
