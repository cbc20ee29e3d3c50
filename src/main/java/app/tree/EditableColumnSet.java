package app.tree;

import java.util.HashSet;
import java.util.Set;

/**
 * The items of a view that a check tree dialog chooses (see {@link CheckTreeDialog}): two options, and the categories
 * and tags that are ticked. A committed choice narrows the view to the chosen categories and tags.
 */
class EditableColumnSet extends ColumnSet2 implements SelectionStore {
    /**
     * Readers see only committed; edits go to editing until commit.
     */
    private Choice committed = new Choice();
    private Choice editing = new Choice();

    private static final class Choice {
        boolean firstOption;
        boolean secondOption;
        final Set<Tag> categories = new HashSet<>();
        final Set<String> tags = new HashSet<>();
    }

    EditableColumnSet(NodeGroup scope, NodeTree tree) {
        super(scope, tree);
    }

    @Override
    public boolean isFirstOption() {
        return committed.firstOption;
    }

    @Override
    public boolean isSecondOption() {
        return committed.secondOption;
    }

    @Override
    public boolean isCategorySelected(Tag category) {
        return committed.categories.contains(category);
    }

    @Override
    public boolean isTagSelected(String tag) {
        return committed.tags.contains(tag);
    }

    @Override
    public void clear() {
        // Drops only the pending edits. The view's columns and the committed choice stay until the
        // next commit.
        editing = new Choice();
    }

    @Override
    public void setOptions(boolean first, boolean second) {
        editing.firstOption = first;
        editing.secondOption = second;
    }

    @Override
    public void addCategory(Tag category) {
        editing.categories.add(category);
    }

    @Override
    public void addTag(String tag) {
        editing.tags.add(tag);
    }

    @Override
    public void commit() {
        committed = editing;
        editing = new Choice();
        // The chosen categories and tags become the view's columns together; the two options play
        // no part in them.
        Set<Object> chosen = new HashSet<>(committed.categories);
        chosen.addAll(committed.tags);
        setColumns(chosen);
    }
}
