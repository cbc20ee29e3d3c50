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
}
