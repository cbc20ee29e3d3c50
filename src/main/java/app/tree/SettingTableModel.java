package app.tree;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * The table of a TableWindow: a row per row of the module tree, then a column per record (no record first) with
 * what the module sets for the record (its Descriptor). The cells selected in the window are the ones that its
 * edit, copy and paste steps work on.
 */
class SettingTableModel extends AbstractTableModel implements ModuleTableModel, CellSource {
    final String[] columnTooltips;
    private final JTree tree;
    private final Workspace workspace;
    private final List<Record> records = new ArrayList<>();
    private final List<ModuleNode> selectedModules = new ArrayList<>();
    private final List<Record> selectedRecords = new ArrayList<>();

    SettingTableModel(Workspace workspace, JTree tree) {
        this.workspace = workspace;
        this.tree = tree;
        // Column 0 is the tree, and column c shows records.get(c - 1), so the no-record column is
        // column 1.
        records.add(Record.SENTINEL);
        records.addAll(workspace.getBuffers().getItems());
        // There is one tooltip per column, and slot 0 stays null for the tree column. For example,
        // 3 buffers give 4 records, 5 columns and tooltips in slots 1 to 4.
        columnTooltips = new String[records.size() + 1];
        for (int i = 0; i < records.size(); i++) {
            columnTooltips[i + 1] = records.get(i).getFullLabel();
        }
    }

    @Override
    public int getRowCount() {
        // The row count follows the tree's visible rows, so it changes as nodes open and close.
        return tree.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return records.size() + 1;
    }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? "" : records.get(column - 1).getTitle();
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 0 ? JTree.class : Descriptor.class;
    }

    @Override
    public ModuleNode getModuleAt(int row) {
        TreePath path = tree.getPathForRow(row);
        // Rows without a path, or whose item isn't a module, give null.
        Object value = path == null ? null : ((TreeItem) path.getLastPathComponent()).getValue();
        return value instanceof ModuleNode ? (ModuleNode) value : null;
    }

    @Override
    public Record getRecordAt(int column) {
        return column < 1 ? null : records.get(column - 1);
    }

    @Override
    public Object getValueAt(int row, int column) {
        ModuleNode module = getModuleAt(row);
        return column == 0 || module == null ? null : module.getSettingValue(getRecordAt(column));
    }

    @Override
    public Object valueAt(int row, int column) {
        return getValueAt(row, column);
    }

    /** Gives the cell's module a copy of a copied value for the cell's record; no value clears it. */
    @Override
    public void setValueAt(Object value, int row, int column) {
        ModuleNode module = getModuleAt(row);
        // The tree column, rows without a module, and modules with a children list are never
        // written.
        if (module == null || column == 0 || module.hasChildrenList()) {
            return;
        }
        Record record = getRecordAt(column);
        if (!(value instanceof Descriptor)) {
            module.removeSettingValue(record);
        } else {
            Descriptor from = (Descriptor) value;
            // The copy is made for this module and record, not the source's. The choices are added
            // to the copy's own list.
            Descriptor copy = new Descriptor(module, record, from.getPosition(), from.getMatch(), from.getWeight());
            copy.setNote(from.getNote());
            copy.getChoices().addAll(from.getChoices());
            module.putSettingValue(copy);
        }
        fireTableCellUpdated(row, column);
    }

    /** Takes the cells of the rows and columns selected that hold a module's value for a record. */
    void select(int[] rows, int[] columns) {
        selectedModules.clear();
        selectedRecords.clear();
        for (int row : rows) {
            ModuleNode module = getModuleAt(row);
            for (int column : columns) {
                if (module != null && column > 0 && !module.hasChildrenList() && module.canEdit()) {
                    selectedModules.add(module);
                    selectedRecords.add(getRecordAt(column));
                }
            }
        }
    }

    boolean hasSelection() {
        return !selectedModules.isEmpty();
    }

    /** The value of the first selected cell, a new one where its module sets none for the record. */
    Descriptor selectedValue() {
        // Needs hasSelection, or get(0) throws IndexOutOfBoundsException.
        Descriptor value = selectedModules.get(0).getSettingValue(selectedRecords.get(0));
        return value != null ? value : new Descriptor(selectedModules.get(0), selectedRecords.get(0), null,
                Match.ANY, -1.0);
    }

    /** Sets the selected cells to what the value editor gives; no position and no weight clear them. */
    void setSelected(Adjustment position, CellValue level, double weight, String note) {
        for (int i = 0; i < selectedModules.size(); i++) {
            // A cell is cleared only when all three hold: no position (null or NONE), level ANY
            // and weight at most 0. Otherwise a new value replaces it, with the given note.
            if ((position == null || position == Adjustment.NONE) && level == CellValue.ANY && weight <= 0.0) {
                selectedModules.get(i).removeSettingValue(selectedRecords.get(i));
            } else {
                Descriptor value = new Descriptor(selectedModules.get(i), selectedRecords.get(i), position, level,
                        weight);
                value.setNote(note);
                selectedModules.get(i).putSettingValue(value);
            }
        }
        // The workspace is marked dirty even when no cells are selected.
        workspace.markDirty();
        fireTableDataChanged();
    }

    /** Writes the rows as shown: the module, indented by its depth, and its values' positions by record. */
    void export(PrintWriter out) {
        CsvWriter csv = new CsvWriter(out, workspace);
        for (int column = 0; column < getColumnCount(); column++) {
            // The header row starts with the tree column's empty name.
            csv.writeString(getColumnName(column));
        }
        csv.endRow();
        for (int row = 0; row < getRowCount(); row++) {
            ModuleNode module = getModuleAt(row);
            // Rows without a module are skipped.
            if (module == null) {
                continue;
            }
            csv.writePadded(module.getDepth(), module.toString());
            for (int column = 1; column < getColumnCount(); column++) {
                Descriptor value = (Descriptor) getValueAt(row, column);
                // Only the position is written per record, null where the module sets none.
                csv.writeValue(value == null ? null : value.getPosition());
            }
            csv.endRow();
        }
    }
}
