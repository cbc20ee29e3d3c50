package app.tree;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** The names that a project's items can be linked by (noted with), once each, in the order they were added. */
public class ReportIndex {
    /**
     * A LinkedHashSet drops a name added twice and keeps the order of first adding, which is the
     * order writeTo lists them in.
     */
    private final Set<String> names = new LinkedHashSet<>();

    /** The link names of the project (a Workspace). */
    ReportIndex(Object project) {
    }

    public void add(String name) {
        names.add(name);
    }

    /**
     * This is the live set: a change made through it changes the index.
     */
    public Collection<String> names() {
        return names;
    }

    /** Writes the names; a compact report leaves them out. */
    public void writeTo(CompactXmlWriter writer, boolean compact) {
        // A compact report writes nothing at all for the index, not even an empty list.
        if (compact) {
            return;
        }
        for (String name : names) {
            writer.name("link");
            writer.stringProperty("name", name);
            writer.beginObject();
        }
    }
}
