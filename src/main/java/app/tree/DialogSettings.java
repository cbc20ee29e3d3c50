package app.tree;

import java.util.HashSet;
import java.util.Set;

/**
 * What an options tree dialog picks: two options, and the tags, setting collections, stored tags, hierarchy items
 * and fields that are chosen. The dialog resets the choice, sets what is ticked and commits it; until then the
 * choice committed before stays the one that counts.
 */
class DialogSettings {
    /**
     * The getters read only committed and the setters write only editing, so readers never see a
     * half-built choice.
     */
    private Choice committed = new Choice();
    private Choice editing = new Choice();

    private static final class Choice {
        boolean firstOption;
        boolean secondOption;
        final Set<Tag> items = new HashSet<>();
        final Set<String> collections = new HashSet<>();
        final Set<String> tags = new HashSet<>();
        final Set<String> hierarchies = new HashSet<>();
        final Set<String> fields = new HashSet<>();
    }

    boolean isFirstOptionSelected() {
        return committed.firstOption;
    }

    boolean isSecondOptionSelected() {
        return committed.secondOption;
    }

    boolean isItemSelected(Tag item) {
        return committed.items.contains(item);
    }

    boolean isCollectionSelected(String key) {
        return committed.collections.contains(key);
    }

    boolean isTagSelected(String tag) {
        return committed.tags.contains(tag);
    }

    boolean isHierarchySelected(String key) {
        return committed.hierarchies.contains(key);
    }

    boolean isFieldSelected(String name) {
        return committed.fields.contains(name);
    }

    /** Begins a new choice, with nothing picked. */
    void reset() {
        // Drops whatever was set since the last commit; the committed choice stays as it was.
        editing = new Choice();
    }

    void setOptions(boolean first, boolean second) {
        editing.firstOption = first;
        editing.secondOption = second;
    }

    void setItemSelected(Tag item) {
        editing.items.add(item);
    }

    void setCollectionSelected(String key) {
        editing.collections.add(key);
    }

    void setTagSelected(String tag) {
        editing.tags.add(tag);
    }

    void setHierarchySelected(String key) {
        editing.hierarchies.add(key);
    }

    void setFieldSelected(String name) {
        editing.fields.add(name);
    }

    /** Makes the choice begun by reset the one that counts. */
    void commit() {
        // Hands the edited sets over whole. The fresh Choice that follows keeps later setters from
        // changing what is now committed.
        committed = editing;
        editing = new Choice();
    }
}
