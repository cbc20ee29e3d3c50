package app.tree;

import java.util.List;

/** The elements of the workspace's channels, as a chart's list. */
class SymbolListBuilder extends ReferenceTag {

    SymbolListBuilder(ActionContext context) {
        super(context);
    }

    int getKind() {
        return 14;
    }

    String describe() {
        return getTitle();
    }

    List getChildren() {
        // The list is the context's elements, each shown as ValueFormatter writes it for this
        // context.
        return context.getElements();
    }

    String formatItem(Object value) {
        return ValueFormatter.format(context, value);
    }
}
