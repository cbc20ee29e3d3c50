package app.tree;

import java.util.List;

/** The tags picked for the command (ActionContext.getTags), as a chart's list. */
class AppendixListBuilder extends ReferenceTag {

    AppendixListBuilder(ActionContext context) {
        super(context);
    }

    int getKind() {
        return 17;
    }

    String describe() {
        return getTitle();
    }

    List getChildren() {
        // The items come from the context's tags, and each one is formatted by formatItem.
        return context.getTags();
    }

    String formatItem(Object value) {
        return ValueFormatter.format(context, value);
    }
}
