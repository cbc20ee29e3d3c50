package app.tree;

import javax.swing.Icon;

/**
 * A class of the project that modules, records and other items are tagged with: a key (its name), a value (its
 * title) and a free text that describes it. It is written as "[key] value" where it is shown with its value.
 */
public class Tag {
    /** The element and the attributes under which a tag is kept in the project file. */
    static final String ELEMENT = "tag";
    static final String KEY = "key";
    static final String VALUE = "value";
    static final String DESCRIPTION = "description";

    private final Workspace owner;
    private String key = "";
    private String value = "";
    private String description = "";

    /** A new tag of the project, with no key yet. */
    public Tag(Workspace owner) {
        this.owner = owner;
    }

    /** The tag kept in the given element of a project file. */
    public Tag(Node2 element, Workspace owner) {
        this(owner);
        // Each attribute is read with the empty text as its default.
        this.key = element.putAttr(KEY, "");
        this.value = element.putAttr(VALUE, "");
        this.description = element.putAttr(DESCRIPTION, "");
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    public String getNote() {
        return description;
    }

    public String getDetails() {
        return description;
    }

    /** Tags can be changed only while their project is open for changes. */
    public boolean isEditable() {
        return Workspace.isActive(owner);
    }

    /** Sets the key and the value; a missing text leaves the one there. */
    public void set(String key, String value) {
        // Only the texts given are trimmed and stored; an empty text, unlike null, clears that
        // part.
        if (key != null) {
            this.key = key.trim();
        }
        if (value != null) {
            this.value = value.trim();
        }
    }

    public void init(String key, String value) {
        set(key, value);
    }

    public void setEntry(String key, String value) {
        set(key, value);
    }

    public void update(String key, String value) {
        set(key, value);
    }

    public void setValue(String value) {
        set(null, value);
    }

    public void setDescription(String description) {
        // Kept as given, untrimmed unlike key and value; null is stored as empty, so write and
        // toString never meet null here.
        this.description = description == null ? "" : description;
    }

    public void setNote(String note) {
        setDescription(note);
    }

    public void setDetails(String details) {
        setDescription(details);
    }

    public void setExtra(String extra) {
        setDescription(extra);
    }

    /** The icon of the tag in lists: locked while it cannot be changed. */
    public Icon getIcon() {
        // Decided on each call, so the icon follows whether the project is open for changes at
        // that moment.
        return isEditable() ? IconCatalog.getFileIcon() : IconCatalog.getLockIcon();
    }

    /** The text that refers to the tag: its key, or "[key] value" where it is shown as a label. */
    public String encode(boolean asLabel) {
        return asLabel ? toString() : key;
    }

    /** Writes the tag as an element of the project file; a label leaves out the description. */
    public void write(JsonWriter writer, boolean asLabel) {
        writer.name(ELEMENT);
        writer.stringProperty(KEY, key);
        writer.stringProperty(VALUE, value);
        // An empty description is never written, whether or not the tag is written as a label.
        if (!asLabel && !description.isEmpty()) {
            writer.stringProperty(DESCRIPTION, description);
        }
        writer.beginObject();
    }

    @Override
    public String toString() {
        // Without a value the tag shows as its bare key, "A1"; with the value "Low" it shows as
        // "[A1] Low".
        return value.isEmpty() ? key : "[" + key + "] " + value;
    }
}
