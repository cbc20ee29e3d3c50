/*
 * Cell value that, when Display.isPro() is true, reads the quantity at the context's attribute
 * position. Otherwise it returns the quantity of the context's column key or, when there is no
 * column key, a total over the workspace's visible keys. It has no option definition.
 */
package app.tree;

import java.util.List;

class RunningTotalValue extends CellValue2 {

    RunningTotalValue(ActionContext context) {
        super(context);
    }

    @Override
    OptionMap getDefinition() {
        return null;
    }

    @Override
    Object getValue() {
        if (Display.isPro()) {
            return lookupCellValue();
        }
        return computeRunningTotal();
    }

    private Object lookupCellValue() {
        ModuleNode row = context.getModule();
        Adjustment attr = context.getAttrKey();
        return row.getQuantityAtPosition(attr);
    }

    /**
     * A set column key returns that single quantity. Otherwise the total starts from the
     * workspace's getUndoManager result, and with a non-null marker each visible key's quantity is
     * added through Quantity.sum in list order; an empty list returns the starting value
     * unchanged.
     */
    private Object computeRunningTotal() {
        var gate = ActionContext.stateMarker();
        ModuleNode row = context.getModule();
        CatalogKey reportKey = context.getColumnKey();

        if (reportKey != null) {
            return row.getQuantity(reportKey);
        }

        Workspace workspace = context.getWorkspace();
        Quantity total = workspace.getUndoManager();
        List<CatalogKey> filter = workspace.getVisibleIssues();

        for (CatalogKey key : filter) {
            Quantity value = row.getQuantity(key);
            total = Quantity.sum(workspace, total, value);
            if (gate == null) {
                return total;
            }
        }

        return total;
    }
}
