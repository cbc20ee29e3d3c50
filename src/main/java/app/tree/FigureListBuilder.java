package app.tree;

import java.util.List;

/** The axes that a command names (ActionContext's fields), as a chart's list. */
class FigureListBuilder extends ReferenceTag {

    FigureListBuilder(ActionContext context) {
        super(context);
    }

    int getKind() {
        return 5;
    }

    String describe() {
        return getTitle();
    }

    /**
     * Only those entries under FIELDS that are CatalogKeys.
     */
    List getChildren() {
        return context.listNamed(ActionContext.FIELDS, CatalogKey.class);
    }

    String formatItem(Object value) {
        return ValueFormatter.format(context, value);
    }
}
