package app.tree;

/** A chart's cell value: the largest of the module's values at the workspace's visible dimensions. */
class MaxValue extends CellValue2 {

    MaxValue(ActionContext context) {
        super(context);
    }

    @Override
    OptionMap getDefinition() {
        // This cell value has no options.
        return null;
    }

    @Override
    Object getValue() {
        ModuleNode row = context.getModule();
        Workspace workspace = context.getWorkspace();
        // Starting at zero makes the result zero when the workspace has no visible dimensions.
        Quantity most = Quantity.zero();
        for (CatalogKey key : workspace.getVisibleIssues()) {
            most = Quantity.max(workspace, most, row.getQuantity(key));
        }
        return most;
    }
}
