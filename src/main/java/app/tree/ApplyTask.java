package app.tree;

/** A change of a verdict of a {@link FactLedger}, which the undo history takes back and makes again. */
class ApplyTask implements Command {

    private final FactLedger ledger;
    private final NodeGroup scope;
    private final Record item;
    private final TreeItem2 node;
    private final CellValue before;
    private final CellValue after;

    ApplyTask(FactLedger ledger, NodeGroup scope, Record item, TreeItem2 node, CellValue before, CellValue after) {
        this.ledger = ledger;
        this.scope = scope;
        this.item = item;
        this.node = node;
        // undo writes before and redo writes after. Both are whole values, not differences.
        this.before = before;
        this.after = after;
    }

    @Override
    public void undo() {
        apply(before);
    }

    @Override
    public void redo() {
        apply(after);
    }

    /** Sets the verdict while the ledger tells no listener of it. */
    private void apply(CellValue value) {
        Navigator listener = ledger.getListener();
        // The listener is taken off for the write and put back after it, so undo and redo are not
        // reported to it.
        ledger.setListener(null);
        ledger.recordEntry(scope, item, node, value);
        ledger.setListener(listener);
    }
}
