package app.tree;

import java.util.LinkedHashMap;
import java.util.Set;

/** The labels that a named label recipe gives to records, in the order they were set. */
public class LabelSet extends LinkedHashMap<Record, String> {
    private final String name;

    /** A recipe of the workspace, under its name. */
    public LabelSet(Workspace owner, String name) {
        this.name = name;
    }

    public Set<Record> records() {
        return keySet();
    }

    /**
     * Null for a record that has no label in this recipe.
     */
    public String label(Record record) {
        return get(record);
    }

    @Override
    public String toString() {
        // The recipe shows as its name.
        return name;
    }
}
