package app.tree;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** Shows a tree's rows down to the level chosen in a tool bar's level chooser: below the selected rows, or all. */
class TreeActionListener implements ItemListener {
    private final CollapsibleArea area;
    private final FilterableTree tree;
    private JTable table;
    private JCheckBox itemsOpen;

    TreeActionListener(CollapsibleArea area, FilterableTree tree) {
        this.area = area;
        this.tree = tree;
    }

    /**
     * Also hears the check box that opens the rows whose children are all items (the tree's node filter), and tells
     * a table drawn by the tree (a tree table) that its rows changed.
     */
    TreeActionListener(CollapsibleArea area, FilterableTree tree, JTable table, JCheckBox itemsOpen) {
        this(area, tree);
        this.table = table;
        this.itemsOpen = itemsOpen;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // The chooser reacts only to a selection, so a switch that deselects one entry and selects
        // another redraws once. The check box acts on both of its states.
        if (e.getStateChange() == ItemEvent.SELECTED || (itemsOpen != null && e.getSource() == itemsOpen)) {
            tree.expandRowsToDepth(area.getValue(), null, itemsOpen != null && itemsOpen.isSelected());
            // Only an AbstractTableModel can be told here that its rows changed; any other model
            // is left as it is.
            if (table != null && table.getModel() instanceof AbstractTableModel) {
                ((AbstractTableModel) table.getModel()).fireTableDataChanged();
            }
        }
    }
}
