package app.tree;

/** A chart's cell value that is the same for every pair: each pair counts one. */
class ConstantValue extends CellValue2 {

    ConstantValue(ActionContext context) {
        super(context);
    }

    @Override
    OptionMap getDefinition() {
        return null;
    }

    @Override
    Object getValue() {
        // Always one, so summing over pairs yields the pair count.
        return Integer.valueOf(1);
    }
}
