package app.tree;

/** A chart's cell value: the mean of the module's values at the workspace's visible dimensions that it holds. */
class AverageValue extends CellValue2 {

    AverageValue(ActionContext context) {
        super(context);
    }

    @Override
    OptionMap getDefinition() {
        return null;
    }

    @Override
    Object getValue() {
        ModuleNode row = context.getModule();
        Workspace workspace = context.getWorkspace();
        double total = 0.0;
        int count = 0;
        for (CatalogKey key : workspace.getVisibleIssues()) {
            // Dimensions where the module holds no value are left out of both the total and the
            // count.
            if (row.hasValue(key)) {
                total += Quantity.valueOrZero(row.getQuantity(key));
                count++;
            }
        }
        // With no value at all, the cell is zero rather than a division by zero.
        return count == 0 ? Quantity.zero() : Quantity.fromDouble(workspace, total / count);
    }
}
