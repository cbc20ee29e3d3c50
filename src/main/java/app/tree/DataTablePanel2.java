/*
 * Shows a result map as a read-only or editable JTable inside a scroll pane, driven by a GridModel
 * built from the workspace, the map and the tree item context. The constructor does all the setup:
 * it builds the model, configures selection and renderers, and wires a mouse handler and, for
 * active workspaces only, key shortcuts that receive this panel. The static accessors give other
 * code in the package read access to the panel's fields.
 */
package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * Panel showing a table of the given result matrix.
 */
class DataTablePanel2 extends JPanel {
    private final boolean readOnly;
    private final Workspace data;
    private final TreeItem2 context;

    private final JTable table;
    private final GridModel tableModel;

    /**
     * Assigned once in the static initializer below, which runs before any constructor can pass it
     * to add.
     */
    private static final String centerConstraint;

    static Workspace getData(DataTablePanel2 panel) {return panel.data;
}static JTable getTable(DataTablePanel2 panel) {return panel.table;
}static GridModel getTableModel(DataTablePanel2 panel) {return panel.tableModel;
}static boolean isReadOnly(DataTablePanel2 panel) {return panel.readOnly;
}static TreeItem2 getContext(DataTablePanel2 panel) {return panel.context;
}

    DataTablePanel2(Workspace data_, Map<NodeGroup, NodeVisitor> resultMatrix, TreeItem2 context_) {
        super(new BorderLayout());
        data = data_;
        context = context_;
        // An inactive workspace makes the panel read-only, and that flag decides whether key
        // shortcuts are bound further down.
        readOnly = !Workspace.isActive(data);
        tableModel = new GridModel(data, resultMatrix, context_);
        table = new JTable(tableModel);
        table.setRowHeight(Metrics.getRowHeight());
        table.setGridColor(Color.LIGHT_GRAY);
        table.setCellSelectionEnabled(true);
        // Cell selection plus single-interval mode allows one contiguous rectangular block of
        // cells, not whole rows.
        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        table.addMouseListener(new MouseHandler(this, null));
        // With reordering off, view column indexes stay equal to model column indexes.
        table.getTableHeader().setReorderingAllowed(false);
        if (!readOnly) {
            // Shortcuts are bound only for writable panels, with a ColumnSorter that holds this
            // panel.
            KeyShortcuts.bindKeys(table, new ColumnSorter(this));
        }
        table.setDefaultRenderer(String.class, new AlignedCellRenderer(SwingConstants.CENTER));
        table.setDefaultRenderer(ItemSet.class, new AlignedCellRenderer(SwingConstants.CENTER));
        table.setDefaultRenderer(Decision.class, new AlignedCellRenderer(SwingConstants.CENTER));
        // CreditRating cells use a value renderer, while the three types above are centred text.
        table.setDefaultRenderer(CreditRating.class, new ValueCellRenderer(true));
        // Column widths are applied from the model's fixed column list only on a display that is
        // not standard.
        if (!Display.isStandard()) {
            ColumnLayout.apply(table, tableModel.fixedColumns);
        }
        add(new JScrollPane(table), centerConstraint);
    }

    // Decodes the layout constraint string
    static {
        // Each character is XORed with 36 ^ a mask chosen by its position modulo 7, and the result
        // is interned; the length check stops the do-while from indexing an empty array.
        char[] chars = "".toCharArray();
        int pos = 0;
        if (chars.length > 0) do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 27;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 110;
                    break;
                case 4:
                    mask = 110;
                    break;
                case 5:
                    mask = 7;
                    break;
                default:
                    mask = 124;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (36 ^ mask));
            pos++;
        } while (pos < chars.length);
        centerConstraint = new String(chars).intern();
    }
}
