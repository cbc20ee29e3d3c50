package app.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A set of names kept in the order they were first added. */
public class TagStore {
    private final Set<String> tags = new LinkedHashSet<>();

    public void add(String tag) {
        // Null and empty names are dropped; a name added again keeps its first place.
        if (tag != null && !tag.isEmpty()) {
            tags.add(tag);
        }
    }

    public Collection<String> getAll() {
        // A read-only view that also shows names added later.
        return Collections.unmodifiableSet(tags);
    }
}
