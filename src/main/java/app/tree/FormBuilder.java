package app.tree;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A form of labelled fields, one row a field: its label on the left, the field on the right. */
class FormBuilder extends JPanel {

    FormBuilder() {
        // Zero rows means the rows grow with each field, two to a row.
        super(new GridLayout(0, 2, 4, 4));
    }

    void addField(String label, JComponent field) {
        // The label goes first so that it lands in the left column.
        add(new JLabel(label));
        add(field);
    }
}
