package app.tree;

import java.util.ArrayList;
import java.util.List;

/** The page groups that a command names (ActionContext.ids), as a chart's list; none when it names none. */
class QuoteListBuilder extends ReferenceTag {

    QuoteListBuilder(ActionContext context) {
        super(context);
    }

    int getKind() {
        // This kind code tells this list apart from the others built on ReferenceTag.
        return 16;
    }

    String describe() {
        return getTitle();
    }

    List getChildren() {
        List groups = context.ids();
        // A command that names no groups gives a new empty list, not null.
        return groups == null ? new ArrayList() : groups;
    }

    String formatItem(Object value) {
        return ValueFormatter.format(context, value);
    }
}
