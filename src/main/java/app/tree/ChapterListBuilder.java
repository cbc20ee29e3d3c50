package app.tree;

import java.util.List;

/** The modules that a command names (ActionContext's items), as a chart's list or the chapters of a batch report. */
class ChapterListBuilder extends ReferenceTag {

    ChapterListBuilder(ActionContext context) {
        super(context);
    }

    int getKind() {
        return 2;
    }

    String describe() {
        // The title serves as the description.
        return getTitle();
    }

    List<ModuleNode> getChildren() {
        // Read from the context anew on each call.
        return context.listNamed(ActionContext.ITEMS, ModuleNode.class);
    }

    String formatItem(Object value) {
        return ValueFormatter.format(context, value);
    }
}
