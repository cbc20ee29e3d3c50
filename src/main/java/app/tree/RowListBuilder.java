package app.tree;

import java.util.List;

/** The records that a command names (ActionContext's records), as a chart's or an index's list. */
class RowListBuilder extends ReferenceTag {

    RowListBuilder(ActionContext context) {
        super(context);
    }

    int getKind() {
        return 1;
    }

    String describe() {
        return getTitle();
    }

    List getChildren() {
        // The records are listed again on every call, from the current record scope.
        return context.listRecords(context.getRecordScope());
    }

    String formatItem(Object value) {
        // Values are formatted with the command's context.
        return ValueFormatter.format(context, value);
    }
}
