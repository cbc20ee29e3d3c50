package app.tree;

/**
 * The cells of the matrix of a class report (see ClassReportWriter.writeMatrix): the value of a group of the
 * workspace for a field, and the value of the workspace's whole tree of groups at a step.
 */
class MatrixCells {
    private final Workspace workspace;

    MatrixCells(Workspace workspace) {
        this.workspace = workspace;
    }

    Quantity cellFor(NodeGroup group, CatalogKey field) {
        return group.getValueFor(field);
    }

    Quantity cellFor(Adjustment step) {
        return workspace.getDocuments().getRoot().getValueAt(step);
    }

    Workspace getWorkspace() {
        return workspace;
    }

    /** Whether the module holds a value under the key. */
    boolean hasEntry(ModuleNode module, CatalogKey key) {
        return !Slot.isNoneOrNull(module.getValue(key));
    }

    /** The module's value at the step, or null. */
    Slot getSlot(ModuleNode module, Adjustment step) {
        return module.getPositionValue(step);
    }

    void setSlot(ModuleNode module, Adjustment step, Slot slot) {
        module.setPositionValue(step, slot);
    }

    void clearSlot(ModuleNode module, Adjustment step) {
        module.clearPosition(step);
    }

    /** The value of the group at the step. */
    Quantity getGroupValue(NodeGroup group, Adjustment step) {
        return group.getValueAt(step);
    }

    /** The value of the workspace's whole tree of groups at the step. */
    Quantity getHeaderValue(Adjustment step) {
        return cellFor(step);
    }
}
