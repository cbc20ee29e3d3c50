package app.tree;

import java.util.LinkedHashMap;
import java.util.Map;

/** Settings that the items of a catalogue share; a catalogue built on another starts from the other's. */
public class SharedState {
    private final Catalog owner;
    private final Map<String, String> values = new LinkedHashMap<>();

    public SharedState(Catalog owner) {
        this.owner = owner;
    }

    public void copyFrom(SharedState other) {
        // Copying from null or from itself does nothing. Copied keys overwrite; keys held here but
        // not in the other stay.
        if (other != null && other != this) {
            values.putAll(other.values);
        }
    }

    /** Reads a settings element: each attribute is a setting, its text the value of the element's own name. */
    public void load(Node2 node) {
        Map<String, String> read = node.getAttributes();
        if (read != null) {
            values.putAll(read);
        }
        String text = node.getText();
        // The text is put after the attributes, so it replaces an attribute named like the
        // element.
        if (node.getTagName() != null && text != null && !text.isEmpty()) {
            values.put(node.getTagName(), text);
        }
    }
}
