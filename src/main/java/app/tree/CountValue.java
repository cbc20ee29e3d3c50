package app.tree;

/** A chart's cell value: the number of the workspace's visible dimensions at which the module holds a value. */
class CountValue extends CellValue2 {

    CountValue(ActionContext context) {
        super(context);
    }

    @Override
    OptionMap getDefinition() {
        // No definition: the value is counted each time, not read from options.
        return null;
    }

    @Override
    Object getValue() {
        ModuleNode row = context.getModule();
        int count = 0;
        // Only the visible dimensions count, so the value runs from 0 to their number.
        for (CatalogKey key : context.getWorkspace().getVisibleIssues()) {
            if (row.hasValue(key)) {
                count++;
            }
        }
        return Integer.valueOf(count);
    }
}
