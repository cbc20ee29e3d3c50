package app.tree;

class ScopedAction implements Command {

    private final NodeGroup scope;
    private final Record item;
    private final Node node;
    private final CellValue before;
    private final CellValue after;
    final RuleCache outer;

    /**
     *
     * @param scope the node group the value belongs to.
     * @param item the record the value belongs to.
     * @param node the node the value belongs to.
     * @param before value applied on undo.
     * @param after value applied on redo.
     */
    ScopedAction(RuleCache outer, NodeGroup scope, Record item, Node node, CellValue before, CellValue after) {
        this.outer = outer;
        this.scope = scope;
        this.item = item;
        this.node = node;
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

    /**
     * Applies the value while the listener is detached.
     */
    private void apply(CellValue value) {
        Navigator backup = RuleCache.peekListener(outer);
        RuleCache.assignListener(outer, null);
        this.outer.put(scope, item, node, value);
        RuleCache.assignListener(outer, backup);
    }
}
