package app.tree;

import java.util.ArrayList;
import java.util.List;

/** The source files that a saved project lists, read back to tell whether they changed since. */
public class ChangeSet {
    private final List<FileEntry> entries = new ArrayList<>();

    /** The files listed under the given tag in an element, as {@link ReportWriter7#writeFiles} writes them. */
    public static ChangeSet create(Node2 element, String tag) {
        ChangeSet set = new ChangeSet();
        // Entries keep the document order of the elements.
        for (Node2 file : element.getElementsByTag(tag)) {
            set.entries.add(ReportWriter7.readFile(file));
        }
        return set;
    }

    public boolean isEmpty() {
        // Empty when the element has no child with the tag.
        return this.entries.isEmpty();
    }

    public List<FileEntry> getEntries() {
        // The live list, so changes to it change this set.
        return this.entries;
    }
}
