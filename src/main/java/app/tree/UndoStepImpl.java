package app.tree;

/**
 * An edit of MainFrame4: the module's item for the catalogue entry as a step of the undo history (UndoStep); an
 * undo or redo also brings the window's module tree in line with the store.
 */
class UndoStepImpl extends UndoStep {
    private final MainFrame4 owner;
    private final ModuleNode module;
    private final ThreatEntry entry;

    UndoStepImpl(MainFrame4 owner, PriceTable table, ModuleNode module, ThreatEntry entry) {
        // There is no table model to notify. Instead the window's module tree is brought in line
        // after each undo and redo.
        super(table, module, entry, null);
        this.owner = owner;
        this.module = module;
        this.entry = entry;
    }

    @Override
    public void undo() {
        super.undo();
        // This runs after the store is restored, so the node reads the restored cell.
        MainFrame4.syncNodeOf(owner, module, entry);
    }

    @Override
    public void redo() {
        super.redo();
        MainFrame4.syncNodeOf(owner, module, entry);
    }
}
