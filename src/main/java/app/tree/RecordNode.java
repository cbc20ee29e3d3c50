package app.tree;

import java.util.ArrayList;
import java.util.List;

/** Collects the names of a help topic's links and writes them as one line of the page. */
public class RecordNode {
    private final List<String> names = new ArrayList<>();

    public RecordNode() {
    }

    public void addTreeNode(String name) {
        add(name);
    }

    public void addAxis(String name) {
        add(name);
    }

    public void addKey(String name) {
        add(name);
    }

    private void add(String name) {
        // Null, empty and repeated names are dropped, so each name appears once, in the order it
        // was first added.
        if (name != null && !name.isEmpty() && !names.contains(name)) {
            names.add(name);
        }
    }

    public void appendTo(StringBuilder out) {
        // With no names the line is empty. The names a and b give "a, b".
        out.append(String.join(", ", names));
    }
}
