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
        return row.getRawValue2(attr);
    }

    private Object computeRunningTotal() {
        var gate = ActionContext.stateMarker();
        ModuleNode row = context.getModule();
        CatalogKey reportKey = context.getColumnKey();

        if (reportKey != null) {
            return row.getRawValue(reportKey);
        }

        Workspace workspace = context.getWorkspace();
        Quantity total = workspace.getUndoManager();
        List<CatalogKey> filter = workspace.getFilters();

        for (CatalogKey key : filter) {
            Quantity value = row.getRawValue(key);
            total = Quantity.sum(workspace, total, value);
            if (gate == null) {
                return total;
            }
        }

        return total;
    }
}
