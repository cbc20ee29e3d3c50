package app.tree;

import java.util.List;

/**
 * An entry of an archive or of a choice list. As a list entry it has a value and a description;
 * as a text table it is read from an XML element (setNode), whose child elements, named by key,
 * hold the texts, and whose attributes describe the archive.
 */
public class Entry {
    private final String value;
    private final String description;
    private Node2 node;

    /**
     * Neither value nor description is set, so such an entry is useful only as a text table once
     * setNode is called.
     */
    public Entry() {
        this(null, null);
    }

    public Entry(String value, String description) {
        this.value = value;
        this.description = description;
    }

    public void setNode(Node2 node) {
        this.node = node;
    }

    public String getValue() {
        return value;
    }

    /** The attribute of the entry's element, or null. */
    public String getAttribute(String name) {
        // Until setNode is called, every attribute and key lookup gives null.
        return node == null ? null : node.getAttr(name);
    }

    /** The text stored under the key, or null when the table has none. */
    public String lookupKey(String key) {
        if (node == null || key == null) {
            return null;
        }
        // Only the first child element with the key counts; later duplicates are ignored.
        List<Node2> found = node.getElementsByTag(key);
        return found.isEmpty() ? null : found.get(0).getText();
    }

    /**
     * This and the methods below are the same lookup under other names and add nothing to it.
     */
    public String lookup(String key) {
        return lookupKey(key);
    }

    /** The text stored under the key, or the fallback when the table has none. */
    public String resolve(String key, String fallback) {
        String text = lookupKey(key);
        return text == null ? fallback : text;
    }

    public String resolveLabel(String key, String fallback) {
        return resolve(key, fallback);
    }

    public String translate(String key, String fallback) {
        return resolve(key, fallback);
    }

    public String getProperty(String key, String fallback) {
        return resolve(key, fallback);
    }

    public String getDescription(String key, String fallback) {
        return resolve(key, fallback);
    }

    @Override
    public String toString() {
        // An absent or empty description falls back to the value, and a null value prints as
        // "null".
        return description == null || description.isEmpty() ? String.valueOf(value) : description;
    }
}
