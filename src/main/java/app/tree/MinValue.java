package app.tree;

/** A chart's cell value: the smallest of the module's values at the workspace's visible dimensions that it holds. */
class MinValue extends CellValue2 {

    MinValue(ActionContext context) {
        super(context);
    }

    @Override
    OptionMap getDefinition() {
        return null;
    }

    @Override
    Object getValue() {
        ModuleNode row = context.getModule();
        Quantity least = null;
        for (CatalogKey key : context.getWorkspace().getVisibleIssues()) {
            if (row.hasValue(key)) {
                Quantity value = row.getQuantity(key);
                // The strict less-than keeps the first value found when two are equal.
                if (least == null || Quantity.valueOrZero(value) < least.getDoubleValue()) {
                    least = value;
                }
            }
        }
        // Zero where no visible dimension has a value.
        return least == null ? Quantity.zero() : least;
    }
}
