package app.tree;

import javax.swing.table.AbstractTableModel;

/**
 * An edit of the cell that a price table holds for one product and threat, as a step of the undo
 * history: begin takes the cell as it is before the edit, end as it is after it; undo and redo put
 * the one or the other back. A table model, if given, is told that its data changed.
 */
public class UndoStep implements Command {

    private final PriceTable table;
    private final ModuleNode product;
    private final ThreatEntry key;
    private final AbstractTableModel model;
    private FlagSnapshot before;
    private FlagSnapshot after;

    public UndoStep(PriceTable table, ModuleNode product, ThreatEntry key, AbstractTableModel model) {
        this.table = table;
        this.product = product;
        this.key = key;
        this.model = model;
    }

    public void begin() {
        // This must run before the edit. A null snapshot records that no cell existed, so undo
        // then removes the cell.
        before = copyOfCell();
    }

    public void end() {
        // This must run after the edit, or redo restores whatever snapshot is held at that point.
        after = copyOfCell();
    }

    @Override
    public void undo() {
        restore(before);
    }

    @Override
    public void redo() {
        restore(after);
    }

    private FlagSnapshot copyOfCell() {
        FlagSnapshot cell = table.find(product, key);
        return cell == null ? null : new FlagSnapshot(cell);
    }

    private void restore(FlagSnapshot cell) {
        // The old cell is removed first so the table never holds two cells for the product and
        // threat.
        table.remove(product, key);
        if (cell != null) {
            // A new FlagSnapshot is added each time and the stored one never goes into the table,
            // so the step can be undone and redone any number of times. The table may still refuse
            // it as invalid.
            table.addIfValid(new FlagSnapshot(cell));
        }
        if (model != null) {
            model.fireTableDataChanged();
        }
    }
}
