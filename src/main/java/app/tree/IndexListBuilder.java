package app.tree;

import java.util.List;

/** The threat entries that a command names (its keys attribute), as a chart's list. */
class IndexListBuilder extends ReferenceTag {

    IndexListBuilder(ActionContext context) {
        super(context);
    }

    int getKind() {
        return 8;
    }

    /**
     * Described by its title alone.
     */
    String describe() {
        return getTitle();
    }

    List getChildren() {
        // The entries the keys attribute names, taken as ThreatEntry objects.
        return context.listNamed(ActionContext.KEYS, ThreatEntry.class);
    }

    String formatItem(Object value) {
        return ValueFormatter.format(context, value);
    }
}
