package app.tree;

import java.util.List;

/** The reminders that a command names (its reminders attribute), as a chart's list. */
class FootnoteListBuilder extends ReferenceTag {

    FootnoteListBuilder(ActionContext context) {
        super(context);
    }

    int getKind() {
        return 13;
    }

    String describe() {
        return getTitle();
    }

    List getChildren() {
        return context.listNamed("reminders", Reminder.class);
    }

    String formatItem(Object value) {
        // Items are written with this builder's context, as other values are.
        return ValueFormatter.format(context, value);
    }
}
