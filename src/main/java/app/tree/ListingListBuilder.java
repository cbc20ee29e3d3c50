package app.tree;

import java.util.List;

/** The adjustments that a command names (ActionContext's steps), as a chart's list. */
class ListingListBuilder extends ReferenceTag {

    ListingListBuilder(ActionContext context) {
        super(context);
    }

    int getKind() {
        return 7;
    }

    String describe() {
        return getTitle();
    }

    List getChildren() {
        // The command's steps, read as Adjustment objects.
        return context.listNamed(ActionContext.STEPS, Adjustment.class);
    }

    String formatItem(Object value) {
        // Values are formatted against the command's context.
        return ValueFormatter.format(context, value);
    }
}
