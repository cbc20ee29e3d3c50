package app.tree;

/** A chart's cell value: the module's effective value at the dimension picked last. */
class ValueEvaluator extends CellValue2 {

    ValueEvaluator(ActionContext context) {
        super(context);
    }

    @Override
    OptionMap getDefinition() {
        // No definition of its own: the value comes straight from the module.
        return null;
    }

    @Override
    Object getValue() {
        return context.getModule().getEffectiveValue(context.getCatalogKey());
    }
}
