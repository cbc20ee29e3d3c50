package app.tree;

/** One line of a settings header: a key, its value and a comment. */
public class HeaderField {
    /** The element a field is saved as, and its attributes; the value is the element's text. */
    static final String TAG = "field";
    static final String KEY = "name";
    static final String COMMENT = "comment";

    private final String key;
    private final String value;
    private final String comment;

    /**
     * A field whose key, value and comment are all empty strings.
     */
    public HeaderField() {
        this("", "", "");
    }

    public HeaderField(HeaderField other) {
        this(other.key, other.value, other.comment);
    }

    public HeaderField(String key, String value, String comment) {
        this.key = key;
        this.value = value;
        this.comment = comment;
    }

    public HeaderField(Node2 element) {
        this(element.putAttr(KEY, ""), element.getText(), element.putAttr(COMMENT, ""));
    }

    public String getKey() {
        return key;
    }

    /**
     * Name and group are both the key, so every field forms a group of its own.
     */
    public String getName() {
        return key;
    }

    /** The group a field belongs to is named by its key. */
    public String getGroup() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getComment() {
        return comment;
    }

    public void writeTo(CompactXmlWriter out) {
        out.name(TAG);
        out.stringProperty(KEY, key);
        // An empty or null comment writes no attribute at all.
        if (comment != null && !comment.isEmpty()) {
            out.stringProperty(COMMENT, comment);
        }
        out.nullProperty(value);
        out.value(TAG);
    }
}
