package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The button beside a tree's level chooser: shows the whole tree down to the level chosen (the chooser alone
 * applies it below the selected rows); a table that shows the tree's rows (where one is given) is told of it.
 */
class TreeToolButton extends JButton implements ActionListener {
    private final ExpandableTree tree;
    private final JTable table;
    private final CollapsibleArea levels;

    TreeToolButton(ExpandableTree tree, JTable table, CollapsibleArea levels) {
        super("*");
        this.tree = tree;
        this.table = table;
        this.levels = levels;
        addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The selection is cleared first so the expansion below covers the whole tree rather than
        // only the selected rows.
        tree.clearSelection();
        tree.expandToDepth(levels.getValue(), null, false);
        // The table's rows follow the tree's open rows, so the whole table is redrawn. A given
        // table's model must be an AbstractTableModel, or the cast throws.
        if (table != null) {
            ((AbstractTableModel) table.getModel()).fireTableDataChanged();
        }
    }
}
