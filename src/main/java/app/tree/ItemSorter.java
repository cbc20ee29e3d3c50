package app.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The notes of a project's items: for each item, the names noted on it, once each, in the order they were added. */
public class ItemSorter {
    private final Map<Object, Set<String>> notes = new HashMap<>();

    /** The notes of the items of the project (a Workspace). */
    ItemSorter(Object project) {
    }

    public void addNote(Object item, String note) {
        // The LinkedHashSet keeps notes in the order they were first added; noting the same name
        // again on an item changes nothing.
        notes.computeIfAbsent(item, noNotes -> new LinkedHashSet<>()).add(note);
    }

    /** The notes of the item; empty where it has none. */
    public Collection<String> getNotes(Object item) {
        Set<String> itemNotes = notes.get(item);
        // A noted item gets its stored set itself; an unnoted one gets an empty set.
        return itemNotes == null ? Collections.emptySet() : itemNotes;
    }
}
