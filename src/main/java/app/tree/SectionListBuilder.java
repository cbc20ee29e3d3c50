package app.tree;

import java.util.List;

/** The groups that a command names (ActionContext's scopes), as a chart's or an index's list. */
class SectionListBuilder extends ReferenceTag {

    SectionListBuilder(ActionContext context) {
        super(context);
    }

    int getKind() {
        return 3;
    }

    String describe() {
        return getTitle();
    }

    List getChildren() {
        // The nodes are listed anew on each call, from the command's current node scope.
        return context.listNodes(context.getNodeScope());
    }

    String formatItem(Object value) {
        return ValueFormatter.format(context, value);
    }
}
