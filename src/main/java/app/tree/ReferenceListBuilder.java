package app.tree;

import java.util.List;

/** The catalogues that a command names (its catalogs attribute), as a chart's list. */
class ReferenceListBuilder extends ReferenceTag {

    ReferenceListBuilder(ActionContext context) {
        super(context);
    }

    int getKind() {
        // This kind code tells this list apart from the others built on ReferenceTag;
        // QuoteListBuilder uses 16.
        return 9;
    }

    String describe() {
        return getTitle();
    }

    List getChildren() {
        return context.listNamed("catalogs", Catalog.class);
    }

    String formatItem(Object value) {
        return ValueFormatter.format(context, value);
    }
}
