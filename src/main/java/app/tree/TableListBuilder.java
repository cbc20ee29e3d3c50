package app.tree;

import java.util.List;

/** The tabs that a command names (its tabs attribute), as a chart's list. */
class TableListBuilder extends ReferenceTag {

    TableListBuilder(ActionContext context) {
        super(context);
    }

    int getKind() {
        return 6;
    }

    String describe() {
        return getTitle();
    }

    List getChildren() {
        // Only the command's tabs attribute is listed, its items taken as Tab.
        return context.listNamed("tabs", Tab.class);
    }

    String formatItem(Object value) {
        return ValueFormatter.format(context, value);
    }
}
